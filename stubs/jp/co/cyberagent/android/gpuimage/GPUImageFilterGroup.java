// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup: applies its filters in
// order on the CPU.
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain of filters, each applied to the output of the one before.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();

    /**
     * A null is added here and fails when filtering; the library skips it.
     */
    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    /** The filters of the group, the list itself. */
    public List<GPUImageFilter> getFilters() {
        return filters;
    }

    @Override
    protected void filterPixels(int[] pixels, int width, int height) {
        for (GPUImageFilter filter : filters) {
            filter.filterPixels(pixels, width, height);
        }
    }
}
