/*
 * Drives RecommendManager against the fixture's fake server on Robolectric and checks the failure
 * paths. These are bad or failing config answers, a game download that keeps failing, loss and
 * return of the network, and destroy while work is running. The server's hit counts show what was
 * requested, files under FilePathHelper show what was cached, and load returns the reported
 * outcome as "tag loaded" or "tag loadFailed". Fixed sleeps give background threads time to settle
 * before the counts are compared.
 */
package com.beldedor.playablead.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.beldedor.playablead.business.recommend.RecommendManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Await;
import testutil.EngineFixture;

@RunWith(RobolectricTestRunner.class)
public class RecommendEngineFailureTest extends EngineFixture {

    @Test
    public void badConfigAnswersAreRetriedThenGivenUp() {
        server.addAd("a1");
        // With this server setting the zone config is rejected, so the load must end in failure.
        server.htmlConfigs.set(100);
        assertEquals("tag loadFailed", load("zone", "tag"));
        // More than one request for the zone config shows that it was retried before the load gave
        // up.
        assertTrue(server.hits("/hutui_ads") > 1);
        // A rejected zone config is not written to the cache.
        assertFalse(new File(FilePathHelper.getConfigPath(app, "zone.json")).exists());
    }

    @Test
    public void adConfigWithAnotherCodeIsNotSaved() throws Exception {
        // The ad config answers with code 500, while the saved config in RecommendManagerTest
        // carries code 200.
        server.addAd("a1").configCode = 500;
        assertEquals("tag loadFailed", load("zone", "tag"));
        // Lets any retries of the first load finish, so that the count read next is stable.
        Thread.sleep(500);
        // Counted once the first load settled: each later take asks for the config once.
        int asked = server.hits("/video_ads");
        assertEquals("again loadFailed", load("zone", "again"));
        Thread.sleep(500);
        // The second load makes exactly one more ad config request, and the failed config is never
        // saved.
        assertEquals(asked + 1, server.hits("/video_ads"));
        assertFalse(new File(FilePathHelper.getAdConfigPath(app, "a1.json")).exists());
    }

    @Test
    public void adConfigAnsweredAsItsGameUnpacksIsWaitedFor() {
        server.addAd("a1");
        // The ad config answer arrives after the game download. The load must wait for it and
        // still succeed.
        server.adConfigAfterGame = true;
        assertEquals("tag loaded", load("zone", "tag"));
    }

    @Test
    public void failedGameDownloadIsRetriedThreeTimesThenDropped() throws Exception {
        server.addAd("a1").gameMissing = true;
        RecommendManager manager = RecommendManager.getInstance();
        manager.startLoad("zone");
        // Four hits are the first download plus the three retries named by the test.
        Await.until(() -> server.hits("/games/a1.zip") == 4);
        Thread.sleep(500);
        // After the wait the count is still four, so no further retries happen on their own.
        assertEquals(4, server.hits("/games/a1.zip"));

        // A take tries the dropped game again, four times at most.
        manager.onLoadProgress("tag", 3, true);
        Await.until(() -> server.hits("/games/a1.zip") == 8);
        Thread.sleep(500);
        assertEquals(8, server.hits("/games/a1.zip"));
        // The game never downloads, so the tag never becomes ready.
        assertFalse(manager.isReady("tag"));
    }

    @Test
    public void offlineRequestResumesWhenTheNetworkIsBack() throws Exception {
        server.addAd("a1");
        NetworkInfo online = goOffline();
        Thread.sleep(500);
        // While offline, no load outcome has been reported yet.
        assertTrue(events.isEmpty());

        // Config requests now succeed, so only the network's return is needed to finish the load.
        server.failingConfigs.set(0);
        goOnline(online);
        Await.until(() -> events.contains("tag loaded"));
    }

    @Test
    public void destroyedEngineNoLongerHearsTheNetwork() throws Exception {
        server.addAd("a1");
        NetworkInfo online = goOffline();
        Thread.sleep(500);
        RecommendManager.getInstance().destroy();
        Thread.sleep(200);
        // Counted after destroy, so that any request still in progress is included.
        int asked = server.hits("/hutui_ads");

        server.failingConfigs.set(0);
        goOnline(online);
        Thread.sleep(500);
        // After destroy, the connectivity broadcast starts no new config request.
        assertEquals(asked, server.hits("/hutui_ads"));
    }

    @Test
    public void answerAfterDestroyIsDroppedAndANewManagerLoadsFromTheCache() throws Exception {
        server.addAd("a1");
        server.gameDelayMillis = 500;
        // Background threads may throw after destroy. Their uncaught exceptions are collected
        // here, because a thrown exception would not fail the test by itself.
        List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            RecommendManager.getInstance().startLoad("zone");
            RecommendManager.getInstance().onLoadProgress("tag", 3, true);
            Await.until(() -> server.hits("/games/a1.zip") > 0);
            RecommendManager.getInstance().destroy();
            // The wait is longer than the 500 ms game delay, so the delayed answer arrives while
            // the manager is already destroyed.
            Thread.sleep(1500);
        } finally {
            // Restored in finally, so that later tests keep the normal handler.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // The collected exceptions form the failure message, so a failing run shows what was
        // thrown.
        assertTrue(uncaught.toString(), uncaught.isEmpty());

        server.gameDelayMillis = 0;
        int asked = server.hits("/hutui_ads");
        assertEquals("tag loaded", load("zone", "tag"));
        // No new zone config request is made, so the new manager's load was served from the cached
        // config.
        assertEquals(asked, server.hits("/hutui_ads"));
    }

    /** Starts a load with the device offline; the config requests fail until the test clears them. */
    private NetworkInfo goOffline() {
        server.failingConfigs.set(100);
        // The current network is kept, so that goOnline can restore it.
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        // A null active network makes the device look offline.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        RecommendManager.getInstance().startLoad("zone");
        RecommendManager.getInstance().onLoadProgress("tag", 3, true);
        // Waits until the first config request has reached the server, so the load is known to be
        // running before the test goes on.
        Await.until(() -> server.hits("/hutui_ads") > 0);
        return online;
    }

    private void goOnline(NetworkInfo online) {
        // The network comes back before the broadcast, so whatever the broadcast triggers sees a
        // connected network.
        shadowOf(connectivity()).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered through the main looper, so running it here makes the
        // receiver act before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
