/*
 * Bundles one SQL statement, its kind and its arguments, with an optional action id and result
 * callback.
 */
package com.up.ads.analysis.db.order;

/**
 * One statement for the DbExecutor: its SQL with the values bound to its parameters.
 */
public class DbOrder {

    /**
     * Hears how an order ended: a DbResultSet for a query, the database for a void call, a
     * Boolean for an update, a send state reset or a delete.
     */
    public interface Callback {
        void onResult(DbOrder order, Object result);
    }

    public DbOrderType type;
    public String sql;
    /**
     * Bound to the statement's ? placeholders in order. A constructor call with no args gives an
     * empty array, not null.
     */
    public String[] args;
    public String actionId;
    public Callback callback;

    public DbOrder(DbOrderType type, String sql, String... args) {
        this.type = type;
        this.sql = sql;
        this.args = args;
    }
}
