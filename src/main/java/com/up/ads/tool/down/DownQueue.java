/*
 * Keeps an ordered list of download requests, one per URL, guarded by the object's lock, and one
 * worker thread that start launches when idle. The worker reads the head and downloads it without
 * holding the lock. On HTTP 200 it removes the request, reports success and moves on. Any failure
 * moves a still-queued request to the back, clears downing and ends the thread, so nothing more
 * downloads until start is called again.
 */
package com.up.ads.tool.down;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads its requests one at a time, in order, on a background thread. A downloaded request
 * leaves the queue; a failed one goes to the back, stays there until deleted, and stops the
 * queue until the next start.
 */
public class DownQueue {

    public interface DownCallback {
        void onReceive(long currentSize, long totalSize, long size);

        void onDownSuccess(ResQuest res);

        void onDownFail(Exception e, int code, ResQuest res);
    }

    private final List<ResQuest> quests = new ArrayList<ResQuest>();
    /**
     * True from start until the worker finds the list empty or hits a failure; it keeps start from
     * launching a second worker.
     */
    private boolean downing;

    /**
     * Queues the request unless one for its URL is queued already.
     */
    public synchronized void addDownResQuest(ResQuest quest) {
        if (find(quest.url) == null) {
            quests.add(quest);
        }
    }

    public synchronized void deleteDownResquest(String url) {
        ResQuest quest = find(url);
        if (quest != null) {
            quests.remove(quest);
        }
    }

    public synchronized boolean isDowning() {
        return downing;
    }

    public synchronized boolean isHasNext() {
        return !quests.isEmpty();
    }

    public synchronized void start() {
        // Does nothing when a worker is already running or nothing is queued, so repeated start
        // calls launch at most one worker.
        if (downing || quests.isEmpty()) {
            return;
        }
        downing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                runQueue();
            }
        }, "DownQueue").start();
    }

    private void runQueue() {
        while (true) {
            ResQuest quest;
            synchronized (this) {
                if (quests.isEmpty()) {
                    downing = false;
                    return;
                }
                // The head is only read, not removed, so it stays listed during its download and
                // another add for the same URL is ignored meanwhile.
                quest = quests.get(0);
            }
            int code;
            try {
                code = download(quest);
            } catch (IOException e) {
                // A network or file error, including a failed rename, is reported with code 0.
                fail(quest, e, 0);
                return;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                fail(quest, new IOException("HTTP " + code), code);
                return;
            }
            synchronized (this) {
                // If the request was deleted during its download, remove does nothing and success
                // is still reported.
                quests.remove(quest);
            }
            if (quest.processCallback != null) {
                quest.processCallback.onDownSuccess(quest);
            }
        }
    }

    private void fail(ResQuest quest, Exception e, int code) {
        synchronized (this) {
            // Moved to the back only if it is still queued; a request deleted mid-download is not
            // put back. For example, [A, B, C] with A failing becomes [B, C, A], and the next
            // start tries B first.
            if (quests.remove(quest)) {
                quests.add(quest);
            }
            // Cleared under the lock before the callback runs, so a start called from onDownFail
            // launches a new worker.
            downing = false;
        }
        if (quest.processCallback != null) {
            quest.processCallback.onDownFail(e, code, quest);
        }
    }

    /**
     * @return the HTTP code; the file is saved only with 200.
     */
    private int download(ResQuest quest) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(quest.url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            // 15 s to connect and 30 s for each read. Either timeout throws an IOException, which
            // fails the request.
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return code;
            }
            // Written beside the target and moved there once whole, so that a second download of
            // the same URL never changes a file that is being unpacked.
            File file = new File(quest.savepath);
            File part = new File(quest.savepath + ".part");
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long current = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    current += n;
                    if (quest.processCallback != null) {
                        // The arguments are bytes so far, the request's fileSize and this chunk.
                        // For example, reads of 8192, 8192 and 3616 bytes report 8192, 16384 and
                        // 20000 as the current size.
                        quest.processCallback.onReceive(current, quest.fileSize, n);
                    }
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot move " + part + " to " + file);
            }
            return code;
        } finally {
            connection.disconnect();
        }
    }

    private ResQuest find(String url) {
        for (ResQuest quest : quests) {
            // URLs match only by exact string equality, so a difference in case or a trailing
            // slash makes them different.
            if (quest.url != null && quest.url.equals(url)) {
                return quest;
            }
        }
        return null;
    }
}
