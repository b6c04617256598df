/*
 * Stores analytics events in a local SQLite table through a DbExecutor and uploads them through an
 * HttpSession. Each insert tagged "track" triggers submitUnsent, which, in one call on the
 * executor, reads rows with state 0, marks them 1 and hands them to the session. The session's
 * completion callback deletes the uploaded rows, or sets failed ones back to 0 so that the next
 * insert sends them again. init must run before track, because events are dropped while the
 * executor is null.
 */
package com.up.channel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.up.ads.analysis.db.executor.DbExecutor;
import com.up.ads.analysis.db.executor.DbResultSet;
import com.up.ads.analysis.db.helper.DbHelper;
import com.up.ads.analysis.db.helper.DbInsertListener;
import com.up.ads.analysis.db.order.DbOrder;
import com.up.ads.analysis.db.order.DbOrderType;
import com.up.ads.analysis.http.session.HttpSession;
import com.up.ads.analysis.http.session.PostRequest;
import com.up.ads.analysis.http.session.RequestCallback;
import com.up.ads.analysis.net.state.NetworkMonitor;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The start of analytics: events are stored in the app's database, then uploaded by an
 * HttpSession and deleted once the server took them.
 */
public final class UpAnalysis {

    static final String DB_NAME = "up_analysis.db";
    static final String ACTION_TRACK = "track";

    /**
     * All state is static and shared. It is written in init, under the class lock that track also
     * holds.
     */
    private static Context context;
    private static String appId;
    private static String channelId;
    private static DbExecutor executor;
    private static HttpSession session;

    private UpAnalysis() {
    }

    public static synchronized void init(Context context, String appId, String channelId) {
        // The ids are updated on every call, even when the rest of init is skipped, so later
        // events carry the newest values.
        UpAnalysis.appId = appId;
        UpAnalysis.channelId = channelId;
        Context appContext = context.getApplicationContext();
        // The application context is compared, not the context passed in. A second init from the
        // same app therefore does not open another database or session.
        if (appContext == UpAnalysis.context) {
            return;
        }
        UpAnalysis.context = appContext;
        NetworkMonitor.getInstance().start(appContext);
        DbExecutor opened = new DbExecutor();
        opened.open(appContext, DB_NAME, 1);
        // The executor is published only after open has been called on it.
        executor = opened;
        // Every insert whose actionId is "track" triggers an upload attempt, so sending follows
        // storing with no timer.
        executor.addListener(ACTION_TRACK, new DbInsertListener() {
            @Override
            public void onInserted(String actionId) {
                submitUnsent();
            }
        });
        session = new HttpSession();
        session.setCallback(new RequestCallback() {
            @Override
            public boolean isConnected() {
                // The session asks this before sending; the answer comes from Util using the
                // application context.
                return Util.isNetworkAvailable(UpAnalysis.context);
            }

            @Override
            public void onRequestComplete(PostRequest request, boolean isSuccess) {
                // Uploaded rows are deleted; given-up rows wait for the next upload.
                List<String> ids = request.getDataIds();
                // One placeholder per id, for example three ids give " WHERE _id IN (?,?,?)"; the
                // ids are bound as arguments rather than put into the SQL.
                String where = " WHERE _id IN (" + String.join(",", Collections.nCopies(ids.size(), "?")) + ")";
                // Success deletes the rows. Failure resets them to state 0, where the next
                // submitUnsent picks them up again.
                executor.addOrder(isSuccess
                        ? new DbOrder(DbOrderType.ALYDBOrderTypeDeleteData,
                                "DELETE FROM " + DbHelper.TABLE_EVENTS + where, ids.toArray(new String[0]))
                        : new DbOrder(DbOrderType.ALYDBOrderTypeResetSendState,
                                "UPDATE " + DbHelper.TABLE_EVENTS + " SET state = 0" + where,
                                ids.toArray(new String[0])));
            }
        });
    }

    /**
     * Records an event: its key and parameters, with the app and channel, are stored and uploaded.
     * Events before init are dropped.
     */
    public static synchronized void track(String key, Map<String, ?> params) {
        // Before init there is nowhere to store the event, so it is dropped.
        if (executor == null) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            // A null params map becomes an empty JSON object.
            event.put("appId", appId).put("channelId", channelId).put("key", key)
                    .put("params", new JSONObject(params == null ? Collections.emptyMap() : params))
                    .put("time", System.currentTimeMillis());
        } catch (Exception e) {
            // Any failure while building the event drops it without notice.
            return;
        }
        // The whole event is stored as one JSON string in the data column, bound as a parameter.
        DbOrder order = new DbOrder(DbOrderType.ALYDBOrderTypeInsertData,
                "INSERT INTO " + DbHelper.TABLE_EVENTS + " (data) VALUES (?)", event.toString());
        // This tag makes the executor call the listener that init registered, which starts an
        // upload.
        order.actionId = ACTION_TRACK;
        executor.addOrder(order);
    }

    /**
     * Hands the waiting rows to the session and marks them as handed over, in one call on the
     * executor's thread, so that no other order sees them as waiting in between.
     */
    private static void submitUnsent() {
        // An order with no SQL. Its callback gets the open database as the result and does its
        // work on the executor's thread.
        DbOrder call = new DbOrder(DbOrderType.ALYDBOrderTypeExeVoidCall, null);
        call.callback = new DbOrder.Callback() {
            @Override
            public void onResult(DbOrder order, Object result) {
                SQLiteDatabase database = (SQLiteDatabase) result;
                DbResultSet unsent = new DbResultSet();
                unsent.load(database.rawQuery(
                        "SELECT _id, data FROM " + DbHelper.TABLE_EVENTS + " WHERE state = 0 ORDER BY _id", null));
                List<Map<String, String>> rows = unsent.rows;
                // Nothing waiting means nothing is marked and the session is not called.
                if (rows.isEmpty()) {
                    return;
                }
                String lastId = rows.get(rows.size() - 1).get("_id");
                // Rows still at 0 up to the highest selected id are marked 1, for example rows 4,
                // 7 and 9 with lastId 9. Because the select and the update run in one call, these
                // are exactly the rows read.
                database.execSQL("UPDATE " + DbHelper.TABLE_EVENTS + " SET state = 1 WHERE state = 0 AND _id <= ?",
                        new Object[] {lastId});
                // The rows go to the session only after they are marked, so a later submitUnsent
                // cannot send them a second time.
                session.submitDatas(rows);
            }
        };
        executor.addOrder(call);
    }
}
