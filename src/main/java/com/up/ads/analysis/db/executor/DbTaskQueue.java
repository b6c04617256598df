/*
 * A background database worker: open names the database and its version, orders are queued, and
 * insert listeners are keyed by action id.
 */
package com.up.ads.analysis.db.executor;

import android.content.Context;

import com.up.ads.analysis.db.helper.DbInsertListener;
import com.up.ads.analysis.db.order.DbOrder;

/**
 * A queue of database orders run in the background.
 */
public interface DbTaskQueue {

    void open(Context context, String dbName, int version);

    void addOrder(DbOrder order);

    void addListener(String actionId, DbInsertListener listener);
}
