/*
 * Copies cursor rows into string maps that outlive the cursor.
 */
package com.up.ads.analysis.db.executor;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of a query, copied out of its cursor: one map of column name to value per row.
 */
public class DbResultSet {

    /**
     * load never clears this list, so rows from repeated calls accumulate.
     */
    public final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

    /**
     * Copies every row of the cursor and closes it.
     */
    public void load(Cursor cursor) {
        try {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every column is read as a string, so numbers come back as their text and SQL
                    // NULL as null. Columns that share a name, as in a join, overwrite each other.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            // Closing in finally also covers a read that throws.
            cursor.close();
        }
    }
}
