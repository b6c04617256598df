/*
 * Runs database orders one after another on a single background thread. Callers add DbOrder
 * objects to a shared list. The first order added while no flush is running or scheduled posts
 * flushTask 50 ms later, so orders arriving in the meantime are handled in the same pass.
 * flushTask opens the database on first use and then drains the list from its head. A run of
 * consecutive insert orders is executed in one transaction and then its insert listeners are
 * called, while a query, void-call, update, reset or delete order runs alone and its result goes
 * to the order's callback. open must be called first, because it creates the lock, list and
 * handler the other methods use.
 */
package com.up.ads.analysis.db.executor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.up.ads.analysis.db.helper.DbHelper;
import com.up.ads.analysis.db.helper.DbInsertListener;
import com.up.ads.analysis.db.order.DbOrder;
import com.up.ads.analysis.db.order.DbOrderType;
import com.up.ads.analysis.util.LogUtil;
import com.up.ads.analysis.sdk.api.SdkConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DbExecutor implements DbTaskQueue {

    DbHelper dbHelper;
    /**
     * Maps an action id to the one listener told when inserts carrying that id commit; addListener
     * creates it lazily, so it stays null until the first listener is added.
     */
    Map<String, DbInsertListener> listeners;
    /**
     * Pending orders in arrival order; each flush takes from index 0, and addOrder skips an order
     * already present by equals.
     */
    List<DbOrder> orders;

    private Handler handler;

    private ReadWriteLock rwLock;
    private Lock writeLock;
    Lock readLock;

    SQLiteDatabase database;
    /**
     * Set only after getWritableDatabase returns an open database; while false, each flush tries
     * again to open it and the orders stay queued.
     */
    boolean dbOpened;
    /**
     * running is true while flushTask drains the list, and scheduled is true while a flush is
     * posted but not started; addOrder posts a new flush only when both are false.
     */
    boolean running;
    boolean scheduled;

    @Override
    public void open(Context context, String dbName, int version) {
        dbHelper = new DbHelper(context, dbName, null, version);
        // A fair lock, so waiting threads acquire it roughly in arrival order.
        rwLock = new ReentrantReadWriteLock(true);
        readLock = rwLock.readLock();
        writeLock = rwLock.writeLock();
        orders = new ArrayList<DbOrder>();

        // Every flush runs on this one thread, so orders never execute concurrently with each
        // other.
        HandlerThread handlerThread = new HandlerThread("channelSDK");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void addOrder(DbOrder order) {
        boolean flagRun = false;
        boolean flagSchedule;

        writeLock.lock();
        // An equal order is not queued twice; the copy already in the list keeps its place.
        if (!orders.contains(order)) {
            orders.add(order);
        }
        flagRun = running;
        flagSchedule = scheduled;
        writeLock.unlock();

        // If a flush is running it cannot clear running without seeing the order just added under
        // the lock, so no extra post is needed; the 50 ms delay lets further orders join the same
        // pass.
        if (!flagRun && !flagSchedule) {
            scheduled = true;
            handler.postDelayed(flushTask, 50);
        }
    }

    @Override
    public void addListener(String actionId, DbInsertListener listener) {
        // Null ids or listeners are ignored, and a second listener for the same id replaces the
        // first.
        if (actionId != null && listener != null) {
            if (listeners == null) {
                listeners = new ConcurrentHashMap<String, DbInsertListener>();
            }
            listeners.put(actionId, listener);
        }
    }

    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            scheduled = false;
            // If opening fails, the exception is printed, dbOpened stays false and the pass ends
            // without touching the queue; the next addOrder then posts another attempt, since
            // neither flag is set.
            if (!dbOpened) {
                try {
                    database = dbHelper.getWritableDatabase();
                    dbOpened = database != null && database.isOpen();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (dbOpened) {
                boolean hasNext = true;
                List<DbOrder> insertList = new ArrayList<DbOrder>();
                boolean hasExtraOrder = false;

                running = true;
                // Each iteration takes one batch: either a run of inserts from the head, or a
                // single non-insert order.
                while (hasNext) {
                    insertList.clear();
                    DbOrder nextOrder = null;

                    readLock.lock();
                    if (orders.size() > 0) {
                        hasExtraOrder = true;
                        nextOrder = orders.get(0);
                        // Becomes false when the inserts empty the list, meaning no non-insert
                        // order is left to handle.
                        boolean nextOrderQueued = true;
                        // consecutive insert orders are collected and run in one transaction
                        while (nextOrder.type == DbOrderType.ALYDBOrderTypeInsertData) {
                            insertList.add(nextOrder);
                            orders.remove(nextOrder);
                            if (orders.size() > 0) {
                                nextOrder = orders.get(0);
                            } else {
                                nextOrder = null;
                                nextOrderQueued = false;
                                break;
                            }
                        }
                        // A non-insert head is taken now only when no inserts were collected;
                        // otherwise it stays at the head for the next iteration. For a list
                        // [insert A, insert B, query C], the first iteration commits A and B and
                        // the second removes and runs C.
                        if (nextOrderQueued && insertList.size() == 0) {
                            orders.remove(nextOrder);
                        }
                    } else {
                        hasNext = false;
                        hasExtraOrder = false;
                        // Cleared under the lock, so that an order added from here on schedules
                        // the next flush.
                        running = false;
                    }
                    readLock.unlock();

                    // hasExtraOrder is true only when this iteration took something from the list.
                    if (hasExtraOrder) {

                        try {
                            if (insertList.size() > 0) {
                                List<String> listenerKeys = null;
                                if (listeners != null) {
                                    listenerKeys = new ArrayList<String>();
                                }

                                // Marks that endTransaction has already run, so the finally block
                                // does not call it a second time.
                                boolean transactionEnded = false;
                                database.beginTransaction();
                                try {
                                    if (SdkConfig.verboseLog) {
                                        LogUtil.log("开始插入数据：" + insertList.size());
                                    }
                                    for (DbOrder insertOrder : insertList) {
                                        if (!TextUtils.isEmpty(insertOrder.sql))
                                            database.execSQL(insertOrder.sql, insertOrder.args);
                                        // Each distinct non-empty action id is recorded once, so a
                                        // listener fires at most once per batch even when many
                                        // inserts share its id.
                                        if (listeners != null && !TextUtils.isEmpty(insertOrder.actionId)
                                                && listenerKeys != null && !listenerKeys.contains(insertOrder.actionId)) {
                                            listenerKeys.add(insertOrder.actionId);
                                        }
                                    }

                                    // Listeners are told only after the commit; if any execSQL
                                    // throws, setTransactionSuccessful is skipped and the finally
                                    // block ends the transaction without it, which rolls back the
                                    // whole batch.
                                    database.setTransactionSuccessful();
                                    database.endTransaction();
                                    transactionEnded = true;
                                    if (SdkConfig.verboseLog) {
                                        LogUtil.log("完成插入数据：" + insertList.size());
                                    }

                                    if (listenerKeys != null && listenerKeys.size() > 0) {
                                        for (String key : listenerKeys) {
                                            DbInsertListener listener = listeners.get(key);
                                            if (listener != null) {
                                                listener.onInserted(key);
                                            }
                                        }
                                    }

                                    if (SdkConfig.verboseLog) {
                                        LogUtil.log("====数据插入运行完成===");
                                    }
                                } finally {
                                    if (!transactionEnded) {
                                        try {
                                            database.endTransaction();
                                        } catch (Throwable ignore) {
                                        }
                                    }
                                    insertList.clear();
                                }

                            } else if (nextOrder != null) {
                                // Reached only when no inserts were collected. A query and an
                                // update, reset or delete need non-empty sql, a void call needs
                                // none, and an order matching none of these is dropped without a
                                // callback.
                                if (!TextUtils.isEmpty(nextOrder.sql) && nextOrder.type == DbOrderType.ALYDBOrderTypeQueryData) {
                                    Cursor cursor = null;
                                    try {
                                        // If the query or the result loading throws, the cursor is
                                        // closed and the callback is not called.
                                        cursor = database.rawQuery(nextOrder.sql, nextOrder.args);
                                        DbResultSet resultSet = new DbResultSet();
                                        resultSet.load(cursor);
                                        // the cursor is only closed here when no callback takes the result
                                        if (nextOrder.callback != null) {
                                            nextOrder.callback.onResult(nextOrder, resultSet);
                                        } else {
                                            if (cursor != null) {
                                                cursor.close();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        if (cursor != null) {
                                            cursor.close();
                                        }
                                    }
                                } else if (nextOrder.type == DbOrderType.ALYDBOrderTypeExeVoidCall) {
                                    if (nextOrder.callback != null) {
                                        // The callback receives the open database itself, so its
                                        // own work runs on this thread.
                                        nextOrder.callback.onResult(nextOrder, database);
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(nextOrder.sql) && (nextOrder.type == DbOrderType.ALYDBOrderTypeUpdateData
                                            || nextOrder.type == DbOrderType.ALYDBOrderTypeResetSendState
                                            || nextOrder.type == DbOrderType.ALYDBOrderTypeDeleteData)) {
                                        // A failed statement is swallowed; the callback gets false
                                        // instead of the exception.
                                        boolean isSuccess = false;
                                        try {
                                            database.execSQL(nextOrder.sql, nextOrder.args);
                                            isSuccess = true;
                                        } catch (Exception ex) {
                                        }
                                        if (nextOrder.callback != null) {
                                            nextOrder.callback.onResult(nextOrder, isSuccess);
                                        }
                                    }
                                }
                            }
                        } catch (Throwable ex) {
                            // Catching here keeps the loop going: the failing order was already
                            // removed and is lost, but the later orders still run.
                            ex.printStackTrace();
                        }
                    }
                }
                running = false;
            }
        }
    };
}
