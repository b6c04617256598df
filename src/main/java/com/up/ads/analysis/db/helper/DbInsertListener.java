/*
 * Callback keyed by action id for finished insert batches.
 */
package com.up.ads.analysis.db.helper;

/**
 * Told once per committed batch of inserts that carried its action id.
 */
public interface DbInsertListener {

    void onInserted(String actionId);
}
