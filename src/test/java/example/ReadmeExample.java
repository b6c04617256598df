/*
 * Adds one ad to the stub server, initialises the SDK, and loads an inner playable interstitial
 * until its callback sets the flag. It then shows the ad, drives the started PlayableAdActivity,
 * and clicks into it. Finally it waits until the zone's cached config records one play. The
 * listeners only print, so the run fails only when a wait times out or a step throws.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ViewGroup;

import com.beldedor.playablead.app.PlayableAdActivity;
import com.beldedor.playablead.business.FilePathHelper;
import com.beldedor.playablead.util.FileIoUtil;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.AffInfo;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.interstitial.networks.PlayableInnerInterstitialAdapter;
import com.up.ads.manager.load.LoadCallback;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;
import testutil.Await;

/** The README's example: an app loads and shows a recommended playable interstitial. */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    @Test
    public void run() throws Exception {
        // The proxy must be set before the SDK makes any request, and only ads added here appear
        // in the recommend config the server serves.
        StubServer server = StubServer.start().useAsProxy();
        server.addAd("demo-game");
        Application app = RuntimeEnvironment.getApplication();
        UPAdsSdk.init(app, "demo-app", false);

        PlayableInnerInterstitialAdapter adapter = PlayableInnerInterstitialAdapter.create(app);
        adapter.affInfo = new AffInfo();
        // The same string names the config cache polled at the end, so the two must change
        // together.
        adapter.affInfo.appKey = "demo-zone";
        adapter.affInfo.adKey = "demo-inner";
        adapter.setAdListener(new BaseAdListener() {
            public void onAdOpened() { System.out.println("listener: opened"); }
            public void onAdClosed() { System.out.println("listener: closed"); }
            public void onAdClicked() { System.out.println("listener: clicked"); }
            public void onAdRewarded() { System.out.println("listener: rewarded"); }
        });
        AtomicBoolean loaded = new AtomicBoolean();
        adapter.load(new LoadCallback() {
            public void onLoaded(String adId) {
                System.out.println("listener: loaded " + adId);
                loaded.set(true);
            }
            public void onError(String adId, String message) { System.out.println("listener: error " + message); }
        });
        Await.until(loaded::get);

        adapter.show();
        // Robolectric records the Intent that show() starts without launching it, so the activity
        // is built from that Intent and set up to resumed.
        ActivityController<PlayableAdActivity> shown = Robolectric.buildActivity(PlayableAdActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ViewGroup frame = (ViewGroup) ((ViewGroup) shown.get().findViewById(android.R.id.content)).getChildAt(0);
        // The child indices depend on the layout PlayableAdActivity builds.
        frame.getChildAt(1).performClick();
        shown.pause().stop().destroy();

        String cache = FilePathHelper.getConfigPath(app, "demo-zone.json");
        // Matching on raw text relies on compact JSON with no space after the colon.
        Await.until(() -> FileIoUtil.read(cache).contains("\"playedTimes\":1"));
        System.out.println("play recorded: " + FileIoUtil.read(cache));
        // The proxy properties set by useAsProxy stay set in the JVM after stop.
        server.stop();
    }
}
