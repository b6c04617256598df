package com.up.ads.analysis;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.up.channel.UpAnalysis;

import java.util.Map;

import org.json.JSONArray;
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
        UpAnalysis.init(app, "7", "3");
        UpAnalysis.track("ad_shown", Map.of("adId", "42"));
        Await.until(() -> server.uploads.size() == 1);

        JSONObject row = new JSONArray(server.uploads.get(0)).getJSONObject(0);
        JSONObject event = new JSONObject(row.getString("data"));
        assertEquals("ad_shown", event.getString("key"));
        assertEquals("7", event.getString("appId"));
        assertEquals("42", event.getJSONObject("params").getString("adId"));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("up_analysis.db").getPath(), null, 0);
        Await.until(() -> DatabaseUtils.queryNumEntries(db, "events") == 0);
        db.close();
        server.stop();
    }
}
