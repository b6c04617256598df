/*
 * Tests RewardVideoWrapper built from one AffInfo whose platformName names the network, "nend" or
 * "toutiao_v". Each wrapper also gets a RewardVideoConfig of minimum watch time and whether to
 * play the video. Setup routes HTTP through the StubServer and accepts privacy consent. Each load
 * idles the main looper for 61 seconds, which outlasts the wrapper's load polling, and events go
 * into seen in order. A shown video is a dialog whose first content child holds the ad at 0 and
 * Close at 1. The tests check load results, reward outcomes, the consent prompt and analytics
 * uploads.
 */
package com.up.ads.wrapper.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.AffInfo;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum;
import com.up.ads.wrapper.activity.UPAccessPrivacyInfoNotifyActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubads.ShownAd;
import stubserver.StubServer;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoWrapperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> seen = new ArrayList<String>();
    private Activity activity;
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start().useAsProxy();
        UPAdsSdk.init(app, "app1", false);
        // Consent is accepted up front so shows go straight to the video;
        // consentIsAskedBeforePlaying resets it.
        UPAdsSdk.updateAccessPrivacyInfoStatus(app, UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShownAd.UNFILLED.clear();
    }

    @After
    public void stop() {
        server.stop();
    }

    private RewardVideoWrapper load(String network, int minWatchTime, boolean playVideo) {
        AffInfo info = new AffInfo();
        info.platformName = network;
        info.adKey = network + "-key";
        info.appId = "5001";
        info.codeId = "901";
        info.apiKey = "api";
        info.spotId = 3172;
        info.trackingInfo = network + " info";
        RewardVideoWrapper wrapper = new RewardVideoWrapper(activity, "rv1",
                new RewardVideoConfig(minWatchTime, playVideo), List.of(info));
        wrapper.setAdListener(new RewardVideoListener() {
            public void onVideoAdDisplayed() { seen.add("displayed"); }
            public void onVideoAdClicked() { seen.add("clicked"); }
            public void onVideoAdReward() { seen.add("reward"); }
            public void onVideoAdDontReward(String reason) { seen.add("no reward"); }
            public void onVideoAdClosed() { seen.add("closed"); }
        });
        wrapper.load(new RewardVideoLoadCallback() {
            public void onLoadSuccessed() { seen.add("loaded"); }
            public void onLoadFailed() { seen.add("load failed"); }
        });
        // 61 seconds of looper time lets polling run out, so an unfilled network has reported
        // "load failed" by the time this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        return wrapper;
    }

    /** Shows the wrapper's video; taps it when asked, then closes it. */
    private void showAndClose(RewardVideoWrapper wrapper, boolean tap) {
        seen.clear();
        wrapper.show("cp1");
        shadowOf(Looper.getMainLooper()).idle();
        if (tap) {
            tapShownAd(0);
        }
        tapShownAd(1);
    }

    /** Taps the shown ad's view: 0 the ad, 1 its Close button. */
    private void tapShownAd(int index) {
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadReportsAReadyNetworkOrFailsAfterPolling() {
        load("nend", 0, true);
        assertEquals(List.of("loaded"), seen);

        seen.clear();
        // Spot 3172 is now unfilled, so polling ends without a ready network and the load fails.
        ShownAd.UNFILLED.add("3172");
        load("nend", 0, true);
        assertEquals(List.of("load failed"), seen);
    }

    @Test
    public void loadWhilePollingAnswersOnceWhenThePollingEnds() {
        ShownAd.UNFILLED.add("3172");
        RewardVideoWrapper wrapper = load("nend", 0, true);
        seen.clear();
        wrapper.load(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // This load comes 12 s into the polling started by load(null), so it waits on that round.
        // Nothing has answered after 12 + 47 = 59 s, and exactly one "load failed" follows once
        // the round has run out.
        wrapper.load(new RewardVideoLoadCallback() {
            public void onLoadSuccessed() { seen.add("loaded"); }
            public void onLoadFailed() { seen.add("load failed"); }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(47));
        assertEquals(List.of(), seen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(List.of("load failed"), seen);
    }

    @Test
    public void skippedVideoRewardsWithoutPlaying() {
        // With playVideo false, show rewards and closes at once without opening a dialog.
        RewardVideoWrapper wrapper = load("nend", 0, false);
        seen.clear();
        wrapper.show("cp1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("reward", "closed"), seen);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void consentIsAskedBeforePlaying() {
        UPAdsSdk.updateAccessPrivacyInfoStatus(app, UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown);
        RewardVideoWrapper wrapper = load("nend", 0, true);
        wrapper.show("cp1");
        shadowOf(Looper.getMainLooper()).idle();
        // With consent unknown, show opens UPAccessPrivacyInfoNotifyActivity instead of a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        Intent intent = shadowOf(app).getNextStartedActivity();
        UPAccessPrivacyInfoNotifyActivity ask =
                Robolectric.buildActivity(UPAccessPrivacyInfoNotifyActivity.class, intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) ask.findViewById(android.R.id.content)).getChildAt(0);
        // Child 1 of the consent layout accepts: the video then shows as a dialog and acceptance
        // is stored.
        layout.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // "loaded" is still there from load because seen was not cleared here.
        assertEquals(List.of("loaded", "displayed"), seen);
        assertTrue(AccessPrivacyInfoManager.isPrivacyInfoAccepted(app));
    }

    @Test
    public void rewardRulesOnClose() {
        RewardVideoWrapper listed = load("nend", 30, true);
        seen.clear();
        listed.show("cp1");
        shadowOf(Looper.getMainLooper()).idle();
        // For nend with a 30-second minimum, the adapter's own rewarded callback before closing
        // leads to "reward" on close.
        listed.mRewardVideoAdapter.adCallback.onAdRewarded();
        tapShownAd(1);
        assertEquals(List.of("displayed", "reward", "closed"), seen);

        // For toutiao_v with a 30-second minimum, closing at once gives "no reward". The wrapper
        // stays unready until another 61 s of looper time, after which it becomes ready again
        // asynchronously.
        RewardVideoWrapper timed = load("toutiao_v", 30, true);
        showAndClose(timed, false);
        assertEquals(List.of("displayed", "no reward", "closed"), seen);
        assertFalse(timed.isReady(false, false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Await.until(() -> timed.isReady(false, false));

        // With a zero minimum, closing straight away is rewarded.
        showAndClose(load("toutiao_v", 0, true), false);
        assertEquals(List.of("displayed", "reward", "closed"), seen);

        // An abt config of rewarded_type 1 for cp1 ties the reward to a click: closing untapped
        // gives "no reward", tapping first gives "clicked" then "reward".
        UPAdsSdk.setAbtConfig("cp1", "{\"rewarded_type\":1}");
        RewardVideoWrapper byClick = load("toutiao_v", 0, true);
        showAndClose(byClick, false);
        assertEquals(List.of("displayed", "no reward", "closed"), seen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Await.until(() -> byClick.isReady(false, false));
        showAndClose(byClick, true);
        assertEquals(List.of("displayed", "clicked", "reward", "closed"), seen);
    }

    @Test
    public void showTrackingReachesAnalytics() {
        showAndClose(load("toutiao_v", 0, true), true);
        // Tracking uploads arrive asynchronously; the close key comes last, so the others are
        // checked once it is present.
        Await.until(() -> String.join("", server.uploads).contains("_NEW_RDA_CLOSE"));
        String uploaded = String.join("", server.uploads);
        for (String key : List.of("_NEW_RDA_SHOW", "_NEW_RDA_SHOWOK", "_NEW_RDA_CLICK", "_NEW_RDA_REWARDOK")) {
            // The escaped quotes match "key":"…" inside each row's string-encoded data field.
            assertTrue(key, uploaded.contains("\\\"key\\\":\\\"" + key + "\\\""));
        }
    }
}
