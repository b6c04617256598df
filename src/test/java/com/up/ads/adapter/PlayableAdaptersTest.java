/*
 * Runs the two playable interstitial adapters end to end on top of EngineFixture, which provides
 * app, server and playedTimes. An ad added to the server is loaded through the adapter and shown
 * by starting PlayableAdActivity. The game plays in the activity's WebView from the ad's local
 * index.html and is closed with the activity's button. The tests then check the listener events
 * and the recorded play count. Loads complete off the test thread, so seen is a copy-on-write list
 * and the tests wait with Await.until.
 */
package com.up.ads.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;

import com.beldedor.playablead.app.PlayableAdActivity;
import com.beldedor.playablead.business.FilePathHelper;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.interstitial.networks.InterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.PlayableInnerInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.PlayableInterstitialAdapter;
import com.up.ads.manager.load.LoadCallback;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import testutil.Await;
import testutil.EngineFixture;

@RunWith(RobolectricTestRunner.class)
public class PlayableAdaptersTest extends EngineFixture {

    private final List<String> seen = new CopyOnWriteArrayList<String>();

    @Before
    public void initSdk() {
        UPAdsSdk.init(app, "app1", false);
    }

    /**
     * Only appKey, adKey and cpApId are set; the callbacks log the reported ad id, which the tests
     * expect to equal adKey, "key".
     */
    private void load(InterstitialAdapter adapter, String appKey) {
        adapter.affInfo = new AffInfo();
        adapter.affInfo.appKey = appKey;
        adapter.affInfo.adKey = "key";
        adapter.affInfo.cpApId = "cp1";
        adapter.setAdListener(new BaseAdListener() {
            public void onAdOpened() { seen.add("opened"); }
            public void onAdClosed() { seen.add("closed"); }
            public void onAdClicked() { seen.add("clicked"); }
            public void onAdRewarded() { seen.add("rewarded"); }
        });
        adapter.load(new LoadCallback() {
            public void onLoaded(String adId) { seen.add("loaded " + adId); }
            public void onError(String adId, String message) { seen.add("error " + adId); }
        });
    }

    /** Loads, shows, taps through the game and closes it. */
    private void showThrough(InterstitialAdapter adapter) {
        server.addAd("a1");
        load(adapter, "zone");
        Await.until(() -> seen.contains("loaded key"));
        assertTrue(adapter.isReady());

        adapter.show();
        // Robolectric records the started intent without launching it, so the test builds
        // PlayableAdActivity itself from that intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<PlayableAdActivity> controller =
                Robolectric.buildActivity(PlayableAdActivity.class, intent).setup();
        // Expected layout: content's first child is a frame with the game WebView at 0 and a close
        // Button at 1.
        ViewGroup root = (ViewGroup) controller.get().getWindow().getDecorView().findViewById(android.R.id.content);
        ViewGroup frame = (ViewGroup) root.getChildAt(0);
        WebView game = (WebView) frame.getChildAt(0);
        assertEquals(Uri.fromFile(new File(FilePathHelper.getResourcePath(app, "a1"), "index.html")).toString(),
                shadowOf(game).getLastLoadedUrl());
        // A store link from the game is taken over by the WebViewClient (returns true) rather than
        // loaded in place; "clicked" is expected among the events afterward.
        assertTrue(shadowOf(game).getWebViewClient().shouldOverrideUrlLoading(game, request("https://store.example/a1")));
        ((Button) frame.getChildAt(1)).performClick();
        assertTrue(controller.get().isFinishing());
        // Runs the activity through the rest of its lifecycle before the events and play count are
        // checked.
        controller.pause().stop().destroy();

        assertEquals(List.of("loaded key", "opened", "clicked", "closed"), seen);
        // The play is counted for appKey "zone" and ad "a1" asynchronously, so the count is polled
        // until it reaches one.
        Await.until(() -> playedTimes("zone", "a1") == 1);
    }

    @Test
    public void innerAdapterLoadsShowsAndRecordsThePlay() {
        showThrough(PlayableInnerInterstitialAdapter.create(app));
    }

    @Test
    public void playableAdapterLoadsShowsAndRecordsThePlay() {
        showThrough(PlayableInterstitialAdapter.create(app));
    }

    @Test
    public void playableAdapterReloadLetsGoOfItsEarlierAd() throws Exception {
        server.addAd("a1");
        PlayableInterstitialAdapter adapter = PlayableInterstitialAdapter.create(app);
        load(adapter, "zone");
        // Two loads in a row give exactly one "loaded key" and no error, so the earlier load never
        // answers.
        load(adapter, "zone");
        Await.until(() -> seen.contains("loaded key"));
        // Real-time sleep plus a looper idle give any late callback from the first load a chance
        // to show up.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("loaded key"), seen);
    }

    @Test
    public void emptyAppKeyIsRefusedAndNoAdEndsInAnError() throws Exception {
        // An empty appKey is refused before any request: /hutui_ads is never hit and no callback
        // runs.
        load(PlayableInnerInterstitialAdapter.create(app), "");
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, server.hits("/hutui_ads"));
        assertTrue(seen.isEmpty());

        // A config answer with code 500 for the ad makes the next load end in "error key".
        server.addAd("a1").configCode = 500;
        load(PlayableInnerInterstitialAdapter.create(app), "zone");
        Await.until(() -> seen.contains("error key"));
    }

    private static WebResourceRequest request(String url) {
        // A main-frame GET with a gesture; only getUrl carries test data.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
