/*
 * Checks small device helpers against inputs set through Robolectric shadows. The cell LAC and CID
 * are read from cell info, or from the cell location when there is none, with -1 when nothing
 * applies. The locale is the first in the configuration's list. The network subtype depends on a
 * permission and on the active network's type. A WebView capture takes the display's pixel size,
 * and the user agent is read once and then cached across threads.
 */
package com.pelrotor.android.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.LocaleList;
import android.os.Looper;
import android.telephony.CellIdentityCdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.webkit.WebView;
import android.webkit.WebViewProvider;

import java.lang.reflect.Proxy;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {
    /**
     * One application context shared by every test in the class.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cellLacAndCidForGsmCdmaAndNoCell() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        ShadowTelephonyManager shadow = shadowOf(tm);
        // no cell at all: neither cell info nor a cell location
        assertEquals(-1, CellInfoKt.getLac(tm));
        assertEquals(-1, CellInfoKt.getCid(tm));

        // A single GSM cell with LAC 7 and CID 1234 is read back as is.
        shadow.setAllCellInfo(Collections.<CellInfo>singletonList(CellInfoGsmBuilder.newBuilder()
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setLac(7).setCid(1234).build()).build()));
        assertEquals(7, CellInfoKt.getLac(tm));
        assertEquals(1234, CellInfoKt.getCid(tm));

        CellInfoCdma cdma = new CellInfoCdma();
        // 99 is passed as the base station id; the test expects it back as the CID.
        cdma.setCellIdentity(new CellIdentityCdma(3, 4, 99, 0, 0, null, null));
        shadow.setAllCellInfo(Collections.<CellInfo>singletonList(cdma));
        assertEquals(-1, CellInfoKt.getLac(tm)); // CDMA has no LAC, and no GSM cell location
        assertEquals(99, CellInfoKt.getCid(tm));

        // empty cell info falls back to the cell location
        shadow.setAllCellInfo(Collections.<CellInfo>emptyList());
        GsmCellLocation gsm = new GsmCellLocation();
        // With no cell info, a GSM location's LAC 21 and CID 4321 are used.
        gsm.setLacAndCid(21, 4321);
        shadow.setCellLocation(gsm);
        assertEquals(21, CellInfoKt.getLac(tm));
        assertEquals(4321, CellInfoKt.getCid(tm));

        CdmaCellLocation cdmaLocation = new CdmaCellLocation();
        // 55 is the base station id, expected as the CID; a CDMA location gives no LAC, so -1.
        cdmaLocation.setCellLocationData(55, 0, 0, 1, 2);
        shadow.setCellLocation(cdmaLocation);
        assertEquals(-1, CellInfoKt.getLac(tm));
        assertEquals(55, CellInfoKt.getCid(tm));
    }

    @Test
    public void localeIsTheFirstOfTheList() {
        Configuration configuration = new Configuration();
        // Canadian French comes before US English, so it must be the locale returned.
        configuration.setLocales(new LocaleList(Locale.CANADA_FRENCH, Locale.US));
        assertEquals(Locale.CANADA_FRENCH, ConfigurationKt.getLocale(configuration));
    }

    @Test
    public void networkSubtypeOnWifiOnMobileAndWithoutThePermission() {
        String permission = "android.permission.ACCESS_NETWORK_STATE";
        ConnectivityManager cm = ConnectivityKt.getConnectivityManager(app);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // as the platform names it
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(app).denyPermissions(permission);
        assertFalse(PermissionKt.hasPermission(app, permission));
        // With the permission denied the subtype is empty, even though WiFi is active.
        assertEquals("", new NetworkState(app).getNetworkSubtype());

        shadowOf(app).grantPermissions(permission);
        assertTrue(PermissionKt.hasPermission(app, permission));
        // Once granted, the active WiFi network's type name is returned.
        assertEquals("WIFI", new NetworkState(app).getNetworkSubtype());

        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        mobile.setSubtype(TelephonyManager.NETWORK_TYPE_LTE, "LTE");
        shadowOf(cm).setActiveNetworkInfo(mobile);
        // On mobile, the subtype name set here, "LTE", is what comes back.
        assertEquals("LTE", new NetworkState(app).getNetworkSubtype());
    }

    @Test
    public void captureWebViewHasTheDisplaySize() {
        // 360x640 dp at xhdpi (2 px per dp) is 720x1280 px, the size the capture must have.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        Bitmap capture = WebViewCaptureKt.captureWebView(sizableWebView());
        assertEquals(720, capture.getWidth());
        assertEquals(1280, capture.getHeight());
    }

    /** Robolectric's WebView provider is an empty proxy; like Chromium's, its setFrame now sizes the view. */
    private WebView sizableWebView() {
        WebView webView = new WebView(app);
        // PrivateAccess exposes View's own setFrame, which actually changes the view's bounds.
        WebView.PrivateAccess access = webView.new PrivateAccess();
        WebViewProvider provider = ReflectionHelpers.getField(webView, "mProvider");
        WebViewProvider.ViewDelegate delegate = provider.getViewDelegate();
        // A view delegate that runs setFrame through the View superclass and passes every other
        // call to the original delegate.
        Object framed = Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[] {WebViewProvider.ViewDelegate.class}, (p, m, a) -> m.getName().equals("setFrame")
                        ? access.super_setFrame((int) a[0], (int) a[1], (int) a[2], (int) a[3]) : m.invoke(delegate, a));
        // Swaps in a provider that hands out the wrapped delegate and forwards everything else to
        // the original provider.
        ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[] {WebViewProvider.class},
                (p, m, a) -> m.getName().equals("getViewDelegate") ? framed : m.invoke(provider, a)));
        return webView;
    }

    @Test
    public void userAgentIsReadOnceThenCached() throws Exception {
        // Clears the cache so the first read below has to fetch the value.
        WebViewUserAgent.setCachedUserAgent(null);
        ExecutorService background = Executors.newSingleThreadExecutor();
        try {
            // the first read waits for a WebView made on the main thread
            Future<String> first = background.submit(() -> WebViewUserAgent.Companion.getUserAgent(app));
            // The background read needs the main thread, so the loop idles the main looper, up to
            // 500 rounds of 10 ms, until the read finishes.
            for (int i = 0; i < 500 && !first.isDone(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNotNull(first.get(1, TimeUnit.SECONDS));
            // the second does not touch the main thread
            Future<String> second = background.submit(() -> WebViewUserAgent.Companion.getUserAgent(app));
            // The main looper is not idled here, so finishing within 2 s shows the value came from
            // the cache.
            assertEquals(first.get(), second.get(2, TimeUnit.SECONDS));
            // on the main thread the first read does not wait for the main thread
            WebViewUserAgent.setCachedUserAgent(null);
            // With the cache cleared again, a read on the main thread must return the same string
            // without waiting on itself.
            assertEquals(first.get(), WebViewUserAgent.Companion.getUserAgent(app));
        } finally {
            // shutdownNow interrupts a read that is still blocked so the executor's thread does
            // not linger.
            background.shutdownNow();
        }
    }
}
