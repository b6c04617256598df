/*
 * Checks DbExecutor, which runs queued DbOrder objects against a SQLite database opened in setup
 * and passes each order's result to its callback. Results arrive asynchronously, so they go into
 * copy-on-write lists and the tests wait with Await.until. Insert listeners are registered per
 * action id and receive that id once the inserts queued with it have committed.
 */
package com.up.ads.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.up.ads.analysis.db.executor.DbExecutor;
import com.up.ads.analysis.db.executor.DbResultSet;
import com.up.ads.analysis.db.order.DbOrder;
import com.up.ads.analysis.db.order.DbOrderType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class DbExecutorTest {

    private final DbExecutor executor = new DbExecutor();
    private final List<Object> results = new CopyOnWriteArrayList<Object>();
    private final List<String> inserted = new CopyOnWriteArrayList<String>();

    @Before
    public void open() {
        executor.open(RuntimeEnvironment.getApplication(), "test.db", 1);
        // Both listeners append to one list, so inserted shows which action ids were notified and
        // in what order.
        executor.addListener("a", inserted::add);
        executor.addListener("b", inserted::add);
    }

    private void add(DbOrderType type, String actionId, String sql, String... args) {
        DbOrder order = new DbOrder(type, sql, args);
        order.actionId = actionId;
        order.callback = (o, result) -> results.add(result);
        executor.addOrder(order);
    }

    private List<Map<String, String>> queryAll() {
        results.clear();
        // A query's result is a DbResultSet whose rows map column names to string values.
        add(DbOrderType.ALYDBOrderTypeQueryData, null, "SELECT data FROM events ORDER BY _id");
        Await.until(() -> results.size() == 1);
        return ((DbResultSet) results.get(0)).rows;
    }

    @Test
    public void runsEachKindOfOrder() {
        add(DbOrderType.ALYDBOrderTypeInsertData, "a", "INSERT INTO events (data) VALUES (?)", "one");
        add(DbOrderType.ALYDBOrderTypeInsertData, "b", "INSERT INTO events (data) VALUES (?)", "two");
        add(DbOrderType.ALYDBOrderTypeInsertData, "a", "INSERT INTO events (data) VALUES (?)", "three");
        List<Map<String, String>> rows = queryAll();
        assertEquals(3, rows.size());
        assertEquals("two", rows.get(1).get("data"));
        // Inserts under "a", "b", "a" notify "a" then "b" once each, not once per row.
        assertEquals(List.of("a", "b"), inserted);

        results.clear();
        // A void call with no SQL hands back the SQLiteDatabase itself.
        add(DbOrderType.ALYDBOrderTypeExeVoidCall, null, null);
        add(DbOrderType.ALYDBOrderTypeUpdateData, null, "UPDATE events SET state = 1 WHERE data = ?", "one");
        add(DbOrderType.ALYDBOrderTypeDeleteData, null, "DELETE FROM missing WHERE data = ?", "two");
        Await.until(() -> results.size() == 3);
        assertTrue(results.get(0) instanceof SQLiteDatabase);
        // The update of an existing row yields true; the delete from a missing table yields false
        // instead of throwing.
        assertEquals(List.of(true, false), results.subList(1, 3));
    }

    @Test
    public void failingInsertRollsBackItsBatch() {
        add(DbOrderType.ALYDBOrderTypeInsertData, "a", "INSERT INTO events (data) VALUES (?)", "one");
        // The NULL insert fails, and the "one" insert queued with it is rolled back too: nothing
        // is stored and no listener hears of it.
        add(DbOrderType.ALYDBOrderTypeInsertData, "a", "INSERT INTO events (data) VALUES (NULL)");
        assertEquals(0, queryAll().size());
        assertTrue(inserted.isEmpty());

        // A later insert still succeeds and notifies "a", so the failure does not block the
        // executor.
        add(DbOrderType.ALYDBOrderTypeInsertData, "a", "INSERT INTO events (data) VALUES (?)", "two");
        assertEquals(1, queryAll().size());
        assertEquals(List.of("a"), inserted);
    }
}
