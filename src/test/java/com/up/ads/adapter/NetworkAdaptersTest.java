/*
 * Exercises the IronSource, Nend and Toutiao interstitial adapters under Robolectric, with
 * ShownAd.UNFILLED deciding which loads fail. Each test fills in an AffInfo, attaches the shared
 * listener and load callback, and loads. It then drains the main looper so queued callbacks have
 * run, and taps through the latest dialog. Every callback and listener event is appended to seen
 * as text, so the tests assert on exact event order. Adding a placement or spot id to
 * ShownAd.UNFILLED makes the next load for it report an error.
 */
package com.up.ads.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.interstitial.networks.InterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.IronSourceInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.NendInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.ToutiaoInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.ToutiaoVideoInterstitialAdapter;
import com.up.ads.manager.load.LoadCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubads.ShownAd;

@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersTest {

    /**
     * One log for all events: load callbacks carry the reported ad id, listener events only their
     * name.
     */
    private final List<String> seen = new ArrayList<String>();
    private final LoadCallback callback = new LoadCallback() {
        public void onLoaded(String adId) { seen.add("loaded " + adId); }
        public void onError(String adId, String message) { seen.add("error " + adId + ": " + message); }
    };
    private final BaseAdListener listener = new BaseAdListener() {
        public void onAdOpened() { seen.add("opened"); }
        public void onAdClosed() { seen.add("closed"); }
        public void onAdClicked() { seen.add("clicked"); }
        public void onAdRewarded() { seen.add("rewarded"); }
    };
    private Activity activity;

    @Before
    public void start() {
        UPAdsSdk.init(RuntimeEnvironment.getApplication(), "app1", true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // UNFILLED is static and outlives a test, so it is emptied to keep earlier failures from
        // leaking in.
        ShownAd.UNFILLED.clear();
    }

    private static AffInfo info(String adKey) {
        AffInfo info = new AffInfo();
        info.adKey = adKey;
        info.appKey = "app";
        info.appId = "5001";
        info.codeId = "901";
        info.apiKey = "api";
        info.spotId = 3172;
        return info;
    }

    /**
     * Returns the adapter typed as given so tests can chain on it; idling the main looper lets
     * callbacks queued there run before the caller asserts.
     */
    private <T extends InterstitialAdapter> T load(T adapter, AffInfo info) {
        adapter.affInfo = info;
        adapter.setAdListener(listener);
        adapter.load(callback);
        ShadowLooper.idleMainLooper();
        return adapter;
    }

    /** Shows the adapter's ad, taps it and closes it. */
    private void showTapAndClose(InterstitialAdapter adapter) {
        adapter.show();
        tapAndClose();
    }

    private void tapAndClose() {
        // Relies on the latest dialog's content holding one group whose child 0 is the ad and
        // child 1 closes it; a different layout breaks every show test.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(0).performClick();
        buttons.getChildAt(1).performClick();
    }

    @Test
    public void ironSourceLoadsShowsAndReportsItsErrors() {
        IronSourceInterstitialAdapter adapter = load(IronSourceInterstitialAdapter.create(activity), info("is"));
        assertTrue(adapter.isReady());
        // A second load while ready answers before any looper idle and reports the same id again.
        // The id is adKey, "_i_", then the placement, which reads 0 when none is set: "is" gives
        // "is_i_0".
        adapter.load(callback);
        assertEquals(List.of("loaded is_i_0", "loaded is_i_0"), seen);
        showTapAndClose(adapter);
        assertEquals(List.of("opened", "clicked", "closed"), seen.subList(2, 5));
        // A shown ad is used up, so the adapter stops being ready until it loads again.
        assertFalse(adapter.isReady());

        ShownAd.UNFILLED.add("p9");
        // Placement "p9" is now listed as unfilled, so this load must come back as an error whose
        // id is "is_i_p9".
        adapter.affInfo.placementId = "p9";
        adapter.load(callback);
        ShadowLooper.idleMainLooper();
        assertEquals("error is_i_p9: IronsourceInterstitialAdapter failed with message: No ads to show", seen.get(5));
    }

    @Test
    public void ironSourceAnswersEachAdapterForItsOwnPlacement() {
        IronSourceInterstitialAdapter first = IronSourceInterstitialAdapter.create(activity);
        first.affInfo = info("first");
        first.affInfo.placementId = "p1";
        // No idle follows the first load. Both answers arrive after the second adapter's idle, in
        // load order, each with its own key and placement.
        first.load(callback);
        AffInfo second = info("second");
        second.placementId = "p2";
        load(IronSourceInterstitialAdapter.create(activity), second);
        assertEquals(List.of("loaded first_i_p1", "loaded second_i_p2"), seen);
    }

    @Test
    public void nendShowsItsBoardAndKeepsItAfterAFailure() {
        NendInterstitialAdapter adapter = load(NendInterstitialAdapter.create(activity), info("nend"));
        assertEquals(List.of("loaded nend"), seen);
        showTapAndClose(adapter);
        assertEquals(List.of("loaded nend", "opened", "clicked", "closed"), seen);

        // Nend's fill is looked up by spotId, 3172 from info(), as a string.
        ShownAd.UNFILLED.add("3172");
        adapter.load(callback);
        ShadowLooper.idleMainLooper();
        assertTrue(seen.get(4).startsWith("error nend"));
        // The failed reload leaves the adapter ready.
        assertTrue(adapter.isReady());
    }

    @Test
    public void toutiaoAdsShowOncePerLoad() {
        for (InterstitialAdapter adapter : List.of(ToutiaoInterstitialAdapter.create(activity),
                ToutiaoVideoInterstitialAdapter.create(activity))) {
            seen.clear();
            load(adapter, info("tt"));
            assertTrue(adapter.isReady());
            showTapAndClose(adapter);
            assertFalse(adapter.isReady());
            assertEquals(List.of("loaded tt", "opened", "clicked", "closed"), seen);

            // After being used up, a fresh load makes each Toutiao adapter ready again.
            load(adapter, info("tt"));
            assertTrue(adapter.isReady());
        }
        activity.finish();
        // Once the activity is finishing, loading never makes a new adapter ready.
        assertFalse(load(ToutiaoInterstitialAdapter.create(activity), info("tt")).isReady());
    }

    @Test
    public void toutiaoAdsShownFromTheirLoadCallbackReportTheirEvents() {
        for (InterstitialAdapter adapter : List.of(ToutiaoInterstitialAdapter.create(activity),
                ToutiaoVideoInterstitialAdapter.create(activity))) {
            seen.clear();
            adapter.affInfo = info("tt");
            adapter.setAdListener(listener);
            // Showing from inside onLoaded must still send opened, clicked and closed to the
            // listener. No loaded entry appears because this callback replaces the shared one.
            adapter.load(new LoadCallback() {
                public void onLoaded(String adId) { adapter.show(); }
                public void onError(String adId, String message) { seen.add("error"); }
            });
            ShadowLooper.idleMainLooper();
            tapAndClose();
            assertEquals(List.of("opened", "clicked", "closed"), seen);
        }
    }

    @Test
    public void wrongContextsAndIncompleteSettingsAreRefused() {
        // Built from the Application instead of an Activity, every adapter's create returns null.
        assertNull(IronSourceInterstitialAdapter.create(RuntimeEnvironment.getApplication()));
        assertNull(NendInterstitialAdapter.create(RuntimeEnvironment.getApplication()));
        assertNull(ToutiaoInterstitialAdapter.create(RuntimeEnvironment.getApplication()));
        assertNull(ToutiaoVideoInterstitialAdapter.create(RuntimeEnvironment.getApplication()));

        AffInfo noCode = info("x");
        noCode.codeId = "";
        AffInfo noSpot = info("x");
        noSpot.spotId = 0;
        // A null AffInfo, an empty Toutiao codeId and a zero Nend spotId are each refused without
        // any callback. Each writes one warning under the UPAds tag, three in all.
        load(ToutiaoVideoInterstitialAdapter.create(activity), null);
        load(ToutiaoInterstitialAdapter.create(activity), noCode);
        load(NendInterstitialAdapter.create(activity), noSpot);
        assertTrue(seen.isEmpty());
        assertEquals(3, ShadowLog.getLogsForTag("UPAds").stream().filter(log -> log.type == Log.WARN).count());
    }
}
