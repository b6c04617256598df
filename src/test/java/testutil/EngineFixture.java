/*
 * Before each test it starts the stub server as the JVM's HTTP proxy, hands the SDK the
 * application context, destroys any leftover RecommendManager, starts network monitoring, and
 * records every loaded or loadFailed broadcast. Tests call startEngine to fill the caches, load to
 * drive one tag and get its outcome, and the readers to check the zone's cached config; after each
 * test the manager is destroyed and the server stopped.
 */
package testutil;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.beldedor.playablead.business.AdCacheManager;
import com.beldedor.playablead.business.AppContext;
import com.beldedor.playablead.business.FilePathHelper;
import com.beldedor.playablead.business.recommend.RecommendManager;
import com.beldedor.playablead.util.FileIoUtil;
import com.up.ads.analysis.net.state.NetworkMonitor;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Starts the stand-in server and the SDK's context, and keeps the load events of each tag. */
public abstract class EngineFixture {

    protected final Application app = RuntimeEnvironment.getApplication();
    /** "tag action", in order. */
    protected final List<String> events = new CopyOnWriteArrayList<String>();
    protected StubServer server;

    @Before
    public void startEngineFixture() throws Exception {
        server = StubServer.start().useAsProxy();
        AppContext.setContext(app);
        // A run that did not end its manager, such as the README example, leaves it in this JVM.
        RecommendManager.getInstance().destroy();
        NetworkMonitor.getInstance().start(app);
        IntentFilter filter = new IntentFilter("com.beldedor.playablead.loaded");
        filter.addAction("com.beldedor.playablead.loadFailed");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Cuts the shared action prefix, so a loadFailed intent with tag inner becomes
                // "inner loadFailed".
                events.add(intent.getStringExtra(AdCacheManager.EXTRA_TAG) + " "
                        + intent.getAction().substring("com.beldedor.playablead.".length()));
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void stopEngineFixture() {
        RecommendManager.getInstance().destroy();
        server.stop();
    }

    /** Loads for the tag as an ad object does, and waits for its event. */
    protected String load(String zone, String tag) {
        AdCacheManager.getInstance().register(tag);
        RecommendManager manager = RecommendManager.getInstance();
        manager.startLoad(zone);
        manager.onLoadProgress(tag, 3, true);
        // Matching on the tag plus a space keeps tag a from matching events of tag ab. Since
        // events lasts the whole test, a second load of the same tag returns that tag's first
        // event, not a new one.
        Await.until(() -> events.stream().anyMatch(event -> event.startsWith(tag + " ")));
        return events.stream().filter(event -> event.startsWith(tag + " ")).findFirst().get();
    }

    /**
     * Starts the engine for the zone and waits until it has cached the config and each ad's config
     * and game, so that the takes after it find them and nothing is under way.
     */
    protected void startEngine(String zone, String... adIds) {
        RecommendManager.getInstance().startLoad(zone);
        // Every ad must read playedTimes 0 in the cached zone config and have both its config file
        // and its index.html in its resource folder. A config that parses but lacks one of the ads
        // throws from playedTimes and ends the wait at once.
        Await.until(() -> Arrays.stream(adIds).allMatch(adId -> playedTimes(zone, adId) == 0
                && new File(FilePathHelper.getAdConfigPath(app, adId + ".json")).isFile()
                && new File(FilePathHelper.getResourcePath(app, adId), "index.html").isFile()));
    }

    protected JSONObject cachedConfig(String zone) {
        try {
            // A cache that does not parse fails the test with AssertionError.
            return new JSONObject(FileIoUtil.read(FilePathHelper.getConfigPath(app, zone + ".json")));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The cached play count, -1 while the cache is being written. */
    protected int playedTimes(String zone, String adId) {
        // Re-reads and parses the file on every call, so it can be polled; a JSONException or
        // NullPointerException while reading or parsing gives -1 rather than failing.
        try {
            JSONArray ads = new JSONObject(FileIoUtil.read(FilePathHelper.getConfigPath(app, zone + ".json")))
                    .getJSONArray("ads");
            for (int i = 0; i < ads.length(); i++) {
                if (adId.equals(ads.getJSONObject(i).getString("adId"))) {
                    return ads.getJSONObject(i).getInt("playedTimes");
                }
            }
        } catch (JSONException | NullPointerException e) {
            return -1;
        }
        // Reached only when the config parses but has no entry with this adId.
        throw new AssertionError("no ad " + adId);
    }
}
