package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * The photo adjustments: a GPUImage filter per type, and the mapping from the 0..100 slider of
 * AdjustPanel to the filter's value. Each type's slider start value leaves the image as it is.
 */
public class Adjustments {

    public enum AdjustType {
        /**
         * Each start value must lie between 1 and 99, or toOffset divides by zero. For SATURATION
         * 55, slider 30 gives (30 - 55) / 55 ≈ -0.45.
         */
        BRIGHTNESS(50), CONTRAST(50), SHARPEN(50), SATURATION(55), COLOR_BALANCE(80), HIGHLIGHT_SHADOW(25),
        VIGNETTE(12);

        /** The slider start value AdjustPanel gives this type: the filter's identity. */
        final int neutral;

        AdjustType(int neutral) {
            this.neutral = neutral;
        }

        /** The slider value as -1..1: -1 at 0, 0 at the start value, 1 at 100. */
        float toOffset(int percent) {
            // Each side is scaled on its own, so both ends reach ±1 even when the start is not 50.
            // For VIGNETTE 12, slider 6 gives -0.5 and slider 56 gives (56 - 12) / 88 = 0.5.
            return percent < neutral ? (percent - neutral) / (float) neutral
                    : (percent - neutral) / (float) (100 - neutral);
        }
    }

    /** A new filter of the given type at its neutral value. */
    public static GPUImageFilter createFilter(Context context, AdjustType type) {
        // VIGNETTE falls to the default, as would any type added without its own case.
        switch (type) {
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter();
            case CONTRAST:
                return new GPUImageContrastFilter();
            case SHARPEN:
                return new GPUImageSharpenFilter();
            case SATURATION:
                return new GPUImageSaturationFilter();
            case COLOR_BALANCE:
                return new GPUImageColorBalanceFilter();
            case HIGHLIGHT_SHADOW:
                return new GPUImageHighlightShadowFilter();
            default:
                return new GPUImageVignetteFilter();
        }
    }

    /**
     * Sets one filter's value from the slider.
     */
    public static class FilterHolder {
        private final GPUImageFilter filter;

        public FilterHolder(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * The filter's runtime class decides the mapping; any other filter is left unchanged. The
         * slider is not clamped, so values outside 0..100 give offsets beyond ±1.
         */
        public void adjust(int percent) {
            if (filter instanceof GPUImageBrightnessFilter) {
                // Brightness runs from -0.5 to 0.5, with 0 at slider 50.
                float t = AdjustType.BRIGHTNESS.toOffset(percent);
                ((GPUImageBrightnessFilter) filter).setBrightness(0.5f * t);
            } else if (filter instanceof GPUImageContrastFilter) {
                // Halves the contrast at 0, doubles it at 100.
                float t = AdjustType.CONTRAST.toOffset(percent);
                ((GPUImageContrastFilter) filter).setContrast((float) Math.pow(2, t));
            } else if (filter instanceof GPUImageSharpenFilter) {
                float t = AdjustType.SHARPEN.toOffset(percent);
                ((GPUImageSharpenFilter) filter).setSharpness(t);
            } else if (filter instanceof GPUImageSaturationFilter) {
                // Grey at 0, double saturation at 100.
                float t = AdjustType.SATURATION.toOffset(percent);
                ((GPUImageSaturationFilter) filter).setSaturation(1f + t);
            } else if (filter instanceof GPUImageColorBalanceFilter) {
                // Cooler (more blue) below the start value, warmer (more red) above it.
                float t = AdjustType.COLOR_BALANCE.toOffset(percent);
                ((GPUImageColorBalanceFilter) filter).setShift(0.2f * t, 0f, -0.2f * t);
            } else if (filter instanceof GPUImageHighlightShadowFilter) {
                // Above the start value the shadows are lifted, below it the highlights lowered.
                float t = AdjustType.HIGHLIGHT_SHADOW.toOffset(percent);
                GPUImageHighlightShadowFilter highlightShadow = (GPUImageHighlightShadowFilter) filter;
                // At most one of the two is non-zero. Slider 0 gives highlights 1 and shadows 0;
                // the start value 25 gives both 0.
                highlightShadow.setShadows(Math.max(0f, t));
                highlightShadow.setHighlights(Math.max(0f, -t));
            } else if (filter instanceof GPUImageVignetteFilter) {
                float t = AdjustType.VIGNETTE.toOffset(percent);
                ((GPUImageVignetteFilter) filter).setVignette(t);
            }
        }
    }
}
