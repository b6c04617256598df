/*
 * Drives UpAnalysis from init and track through to the StubServer. A tracked event is uploaded as
 * a JSON array of rows whose data field holds the event JSON. Afterward the up_analysis.db events
 * table is empty. The second test tracks 100 events while advancing the main looper and checks
 * that each _id is uploaded exactly once.
 */
package com.up.ads.analysis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.up.channel.UpAnalysis;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class UpAnalysisTest {

    @Test
    public void recordedEventReachesTheServerAndLeavesTheDatabase() throws Exception {
        StubServer server = StubServer.start().useAsProxy();
        Application app = RuntimeEnvironment.getApplication();
        // The second init argument comes back as the event's appId.
        UpAnalysis.init(app, "7", "3");
        UpAnalysis.track("ad_shown", Map.of("adId", "42"));
        Await.until(() -> server.uploads.size() == 1);

        // Each uploaded row carries the event as a JSON string in data: key is the tracked name,
        // appId comes from init, params the tracked map.
        JSONObject row = new JSONArray(server.uploads.get(0)).getJSONObject(0);
        JSONObject event = new JSONObject(row.getString("data"));
        assertEquals("ad_shown", event.getString("key"));
        assertEquals("7", event.getString("appId"));
        assertEquals("42", event.getJSONObject("params").getString("adId"));

        // The database is opened directly to watch the events table empty once the upload is
        // accepted.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("up_analysis.db").getPath(), null, 0);
        Await.until(() -> DatabaseUtils.queryNumEntries(db, "events") == 0);
        db.close();
        server.stop();
    }

    @Test
    public void eventsRecordedDuringAnUploadAreUploadedOnce() throws Exception {
        StubServer server = StubServer.start().useAsProxy();
        UpAnalysis.init(RuntimeEnvironment.getApplication(), "7", "3");
        for (int i = 0; i < 100; i++) {
            UpAnalysis.track("event" + i, null);
            // 50 ms of main-looper time per event spreads the 100 tracks over five seconds, so
            // some are recorded while an upload is under way.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        Await.until(() -> uploadedIds(server).size() >= 100);
        // The extra wait gives a late duplicate upload time to appear before counting.
        Thread.sleep(500);
        List<String> ids = uploadedIds(server);
        // The set size rules out repeated ids and the list size rules out extra copies; both must
        // be 100.
        assertEquals(100, new HashSet<String>(ids).size());
        assertEquals(100, ids.size());
        server.stop();
    }

    private static List<String> uploadedIds(StubServer server) {
        List<String> ids = new ArrayList<String>();
        try {
            for (String body : server.uploads) {
                JSONArray rows = new JSONArray(body);
                for (int i = 0; i < rows.length(); i++) {
                    ids.add(rows.getJSONObject(i).getString("_id"));
                }
            }
        } catch (JSONException e) {
            // Turns a parse failure into a test failure, since the caller's lambda cannot throw a
            // checked exception.
            throw new AssertionError(e);
        }
        return ids;
    }
}
