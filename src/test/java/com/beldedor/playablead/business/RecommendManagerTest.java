/*
 * Runs RecommendManager's main path against the fixture's fake server. It fetches the zone config,
 * downloads and unpacks the ad's files and marks the tag ready. Other tests check that a cached
 * config is reused until its updateTime is old, that weight decides which ad is played, and that
 * plays recorded by finishLoad stop the ad at its limit. Each test reads results from the cached
 * files and play counts. destroy between loads makes the next getInstance build a new manager that
 * works from the cache.
 */
package com.beldedor.playablead.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.beldedor.playablead.business.recommend.RecommendManager;
import com.beldedor.playablead.util.FileIoUtil;
import com.sm.up.decode.UpDecode;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import testutil.Await;
import testutil.EngineFixture;

@RunWith(RobolectricTestRunner.class)
public class RecommendManagerTest extends EngineFixture {

    @Test
    public void loadFetchesUnpacksAndReadiesAnAd() throws Exception {
        server.addAd("a1");
        RecommendManager manager = RecommendManager.getInstance();
        // Before any load, isDownloading is false for the tag.
        assertFalse(manager.isDownloading("tag1"));
        assertEquals("tag1 loaded", load("zone", "tag1"));
        assertTrue(manager.isReady("tag1"));
        // After a successful load, isDownloading reports true for the tag.
        assertTrue(manager.isDownloading("tag1"));
        // The zone config is cached to disk and lists the server's ad.
        assertEquals("a1", cachedConfig("zone").getJSONArray("ads").getJSONObject(0).getString("adId"));
        assertTrue(new File(FilePathHelper.getResourcePath(app, "a1"), "index.html").isFile());
        // The saved ad config has to be decoded with UpDecode before it can be parsed as JSON.
        String adConfig = UpDecode.decodeTextForString(FileIoUtil.read(FilePathHelper.getAdConfigPath(app, "a1.json")), null);
        assertEquals(200, new JSONObject(adConfig).getInt("code"));

        manager.destroy();
        // destroy drops the singleton, so the next getInstance returns a new manager.
        assertNotSame(manager, RecommendManager.getInstance());
    }

    @Test
    public void cachedConfigServesWithinItsTtlAndWeightsChoose() throws Exception {
        // An ad with weight 0 must never be chosen, and the other ad takes every play.
        server.addAd("never").weight = 0;
        server.addAd("always");
        startEngine("zone", "never", "always");
        load("zone", "first");
        // The following loads use new managers, so they can only get the config from the cache.
        RecommendManager.getInstance().destroy();

        for (int i = 0; i < 3; i++) {
            String tag = "again" + i;
            assertEquals(tag + " loaded", load("zone", tag));
            // Each finishLoad records one play of the chosen ad, and the wait checks that the
            // count reached i + 1.
            RecommendManager.getInstance().finishLoad(tag, 3);
            final int played = i + 1;
            Await.until(() -> playedTimes("zone", "always") == played);
            RecommendManager.getInstance().destroy();
        }
        assertEquals(0, playedTimes("zone", "never"));
        // Four loads made a single zone config request, so the cached config was served while it
        // was fresh.
        assertEquals(1, server.hits("/hutui_ads"));

        // Setting updateTime to 0 makes the cached config old, so the next load must request it
        // again.
        FileIoUtil.write(cachedConfig("zone").put("updateTime", 0).toString(), FilePathHelper.getConfigPath(app, "zone.json"));
        load("zone", "expired");
        assertTrue(server.hits("/hutui_ads") > 1);
    }

    @Test
    public void finishLoadRecordsAPlayAndStopsAtTheLimit() throws Exception {
        // The ad may be played twice at most.
        server.addAd("a1").playedTimesLimit = 2;
        startEngine("zone", "a1");
        load("zone", "tag");
        RecommendManager manager = RecommendManager.getInstance();
        manager.finishLoad("tag", 3);
        // Right after finishLoad the tag is not ready, and it becomes ready again once the play is
        // recorded.
        assertFalse(manager.isReady("tag"));
        Await.until(() -> manager.isReady("tag"));
        assertEquals(1, playedTimes("zone", "a1"));

        manager.finishLoad("tag", 3);
        Await.until(() -> playedTimes("zone", "a1") == 2);
        // Pending work on the background and main threads is allowed to finish before the check,
        // so the tag stays not ready once the limit is reached.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertFalse(manager.isReady("tag"));
    }
}
