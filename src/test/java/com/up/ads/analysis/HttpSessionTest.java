/*
 * Tests HttpSession uploading event rows through the StubServer, which is installed as the proxy.
 * Setup starts NetworkMonitor and gives the session a callback. The callback reports connectivity
 * through Util.isNetworkAvailable and logs each finished request's success into completed. Rows go
 * in through submitDatas; server.uploads holds each body the server accepted, and failUploads
 * makes it fail a number of upload attempts. Completion is asynchronous, so the tests wait on
 * completed.
 */
package com.up.ads.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.up.ads.analysis.http.session.HttpSession;
import com.up.ads.analysis.http.session.PostRequest;
import com.up.ads.analysis.http.session.RequestCallback;
import com.up.ads.analysis.net.state.NetworkMonitor;
import com.up.channel.Util;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class HttpSessionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Boolean> completed = new CopyOnWriteArrayList<Boolean>();
    private StubServer server;
    private HttpSession session;

    @Before
    public void start() throws Exception {
        server = StubServer.start().useAsProxy();
        NetworkMonitor.getInstance().start(app);
        session = new HttpSession();
        session.setCallback(new RequestCallback() {
            @Override
            public boolean isConnected() {
                return Util.isNetworkAvailable(app);
            }

            @Override
            public void onRequestComplete(PostRequest request, boolean isSuccess) {
                completed.add(isSuccess);
            }
        });
    }

    @After
    public void stop() {
        server.stop();
    }

    private static List<Map<String, String>> rows(String... ids) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (String id : ids) {
            // rows("1", "2") gives two rows with _id "1" and "2" and data "event 1" and "event 2".
            rows.add(Map.of("_id", id, "data", "event " + id));
        }
        return rows;
    }

    @Test
    public void mergesWaitingRequestsIntoOneUpload() throws Exception {
        session.submitDatas(rows("1", "2"));
        // The second submit comes while the first is still waiting, so both merge into one upload
        // of a three-row JSON array with a single completion, leaving the queue empty.
        session.submitDatas(rows("3"));
        Await.until(() -> completed.size() == 1);
        assertEquals(List.of(true), completed);
        assertEquals(1, server.uploads.size());
        assertEquals(3, new JSONArray(server.uploads.get(0)).length());
        assertEquals(0, session.getQueueSize());
    }

    @Test
    public void retriesAFailedUploadThenGivesUp() throws Exception {
        // Two failed attempts are retried. The accepted body is a JSON object whose attempts field
        // reads 2, and the request still completes as a success.
        server.failUploads(2);
        session.submitDatas(rows("1"));
        Await.until(() -> completed.size() == 1);
        assertEquals(List.of(true), completed);
        assertEquals(2, new JSONObject(server.uploads.get(0)).getInt("attempts"));

        // With 100 failures queued the session gives up and reports false; the server still holds
        // only the earlier upload.
        server.failUploads(100);
        session.submitDatas(rows("2"));
        Await.until(() -> completed.size() == 2);
        assertEquals(List.of(true, false), completed);
        assertEquals(1, server.uploads.size());
    }

    @Test
    public void sessionWithoutACallbackRetriesAFailedUpload() {
        // Without a callback the session still retries: after one failure the row arrives.
        HttpSession bare = new HttpSession();
        server.failUploads(1);
        bare.submitDatas(rows("1"));
        Await.until(() -> server.uploads.size() == 1);
    }

    @Test
    public void offlineSendingWaitsForTheNetwork() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network nothing is sent, even after a second of main-looper time and half
        // a second of real time, and the request stays queued.
        shadowOf(manager).setActiveNetworkInfo(null);
        session.submitDatas(rows("1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        assertTrue(server.uploads.isEmpty());
        assertEquals(1, session.getQueueSize());

        shadowOf(manager).setActiveNetworkInfo(online);
        // Restoring the network and broadcasting the connectivity change lets the queued request
        // go out exactly once.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Await.until(() -> completed.size() == 1);
        assertEquals(1, server.uploads.size());
    }
}
