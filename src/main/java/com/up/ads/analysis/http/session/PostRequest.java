/*
 * Tracks one upload batch: a private copy of its event rows, whether the server accepted it, its
 * retry and send-attempt counts, and its age. isSendable, isRetryable and isExpired answer the
 * send, retry and age questions, and getRawData and getRetryData build the two body forms.
 */
package com.up.ads.analysis.http.session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stored events to upload together. Each entry is a row of the event table: its "_id" and its
 * JSON "data".
 */
public class PostRequest {

    /**
     * isRetryable turns false once incTryTimes has run three times: tries 0, 1 and 2 allow a
     * retry.
     */
    static final int MAX_TRY_TIMES = 3;
    /**
     * Seven days: 7 × 24 × 3600 × 1000 = 604,800,000 ms.
     */
    static final long EXPIRE_MILLIS = 7L * 24 * 3600 * 1000;

    public List datas;
    public int requestId;

    private final long createdAt = System.currentTimeMillis();
    private int sendState;
    private int tryTimes;
    /**
     * Counted separately from tryTimes; only getRetryData reports it.
     */
    private int sendAttempts;

    public PostRequest(List datas) {
        // The list is copied, so later changes to the caller's list do not alter the batch.
        this.datas = new ArrayList(datas);
    }

    /**
     * 0 while unsent, 1 once the server took it.
     */
    public int getSendState() {
        return sendState;
    }

    public boolean isSendable() {
        // Only onSendSuccess changes the state, and only to 1, so an accepted batch is never
        // sendable again.
        return sendState == 0 && datas != null && !datas.isEmpty();
    }

    public void onSendSuccess() {
        sendState = 1;
    }

    public void onSendAttempt() {
        sendAttempts++;
    }

    public int getTryTimes() {
        return tryTimes;
    }

    public void incTryTimes() {
        tryTimes++;
    }

    public boolean isRetryable() {
        return tryTimes < MAX_TRY_TIMES;
    }

    public boolean isExpired() {
        // The test is strictly greater, so a batch exactly seven days old is not yet expired.
        return System.currentTimeMillis() - createdAt > EXPIRE_MILLIS;
    }

    /**
     * The events as a JSON array.
     */
    public String getRawData() {
        return new JSONArray(datas).toString();
    }

    /**
     * The events with the number of attempts made so far, so the server can tell a resend.
     */
    public String getRetryData() {
        try {
            // After two attempts, this gives an object with attempts 2 and the events array.
            return new JSONObject().put("attempts", sendAttempts).put("events", new JSONArray(datas))
                    .toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * All requests share one priority.
     */
    public int getPriority() {
        return 0;
    }

    public int getDataCount() {
        return datas.size();
    }

    public List<String> getDataIds() {
        List<String> ids = new ArrayList<String>();
        for (Object data : datas) {
            if (data instanceof Map) {
                // Entries that are not maps are skipped. A map without "_id" yields the text
                // "null".
                ids.add(String.valueOf(((Map) data).get("_id")));
            }
        }
        return ids;
    }
}
