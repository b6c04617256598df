/*
 * Process-wide singleton. Interstitials register their tags, and dispatchEvent turns a bundle into
 * a package-local broadcast for a registered tag. initAds records config ads by id, and
 * parseResource unpacks a finished download into its ad's folder. Overseas flags are kept per SDK
 * name. The collections are concurrent, so several threads can read and write them.
 */
package com.beldedor.playablead.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beldedor.playablead.business.recommend.models.PlayableRecommendedAd;
import com.up.ads.tool.down.ResQuest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Knows the ads of the current config, unpacks their downloaded games, and hands load events to
 * the tags registered for them, as broadcasts within the app.
 */
public final class AdCacheManager {

    /** The broadcast's extra that names the tag an event is for. */
    public static final String EXTRA_TAG = "tag";

    private static final AdCacheManager INSTANCE = new AdCacheManager();

    /**
     * Tags registered by load and not yet removed by release. Events for any other tag are
     * dropped.
     */
    private final Set<String> tags = ConcurrentHashMap.newKeySet();
    /**
     * Ads of the configs seen so far, keyed by adId. Entries are added or replaced, never removed
     * here.
     */
    private final Map<String, PlayableRecommendedAd> ads = new ConcurrentHashMap<String, PlayableRecommendedAd>();
    private final Map<String, Boolean> overseas = new ConcurrentHashMap<String, Boolean>();

    private AdCacheManager() {
    }

    public static AdCacheManager getInstance() {
        return INSTANCE;
    }

    public void register(String tag) {
        tags.add(tag);
    }

    public void unregister(String tag) {
        tags.remove(tag);
    }

    /**
     * Broadcasts the event, its action being the bundle's "eventAction", to a registered tag.
     */
    public void dispatchEvent(Context context, String tag, Bundle event) {
        // A null context or an unregistered tag, e.g. after release, sends nothing.
        if (context == null || !tags.contains(tag)) {
            return;
        }
        Intent intent = new Intent(event.getString("eventAction"));
        intent.setPackage(context.getPackageName());
        intent.putExtras(event);
        // The tag is put last, so it overrides any "tag" the bundle carried.
        intent.putExtra(EXTRA_TAG, tag);
        context.sendBroadcast(intent);
    }

    public void initAds(Context context, List<PlayableRecommendedAd> ads) {
        if (ads != null) {
            for (PlayableRecommendedAd ad : ads) {
                // An adId that is already known replaces the earlier entry. A null list changes
                // nothing.
                this.ads.put(ad.adId, ad);
            }
        }
    }

    /**
     * Unpacks a downloaded game into its ad's unzip folder, by way of the cache folder.
     *
     * @return 0 when unpacked, 1 for an unknown ad, 2 when the download is no game archive.
     */
    public int parseResource(Context context, ResQuest quest, String cachePath) {
        // The download is matched to its ad by the request's name. An unknown ad, or one without
        // an unzip path, returns 1 before the try, which leaves the download on disk.
        PlayableRecommendedAd ad = ads.get(quest.name);
        if (ad == null || ad.unzipPath == null) {
            return 1;
        }
        File download = new File(quest.savepath);
        File temp = new File(cachePath, ad.adId);
        File target = new File(ad.unzipPath);
        try {
            // Unpacking goes to a scratch folder first, so the old game stays in place until a
            // complete copy exists. Only then is the old game deleted and the new one renamed in.
            delete(temp);
            // An archive that yields no file entries counts as no game.
            if (unzip(download, temp) == 0) {
                return 2;
            }
            delete(target);
            target.getParentFile().mkdirs();
            if (!temp.renameTo(target)) {
                return 2;
            }
            return 0;
        } catch (IOException e) {
            delete(temp);
            return 2;
        } finally {
            // Every path through the try removes the download, whether it succeeded or not.
            download.delete();
        }
    }

    public void setOverseas(String sdkName, boolean isOverseas) {
        overseas.put(sdkName, isOverseas);
    }

    public boolean isOverseas(String sdkName) {
        return Boolean.TRUE.equals(overseas.get(sdkName));
    }

    private static int unzip(File archive, File folder) throws IOException {
        int count = 0;
        // The trailing separator makes the prefix test exact: a folder ".../abc" must not accept
        // entries that resolve to ".../abcd".
        String root = folder.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(folder, entry.getName());
                // An entry whose path resolves outside the folder, such as through "..", aborts
                // the whole unpack with an IOException.
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(zip, out);
                }
                count++;
            }
        }
        return count;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    private static void delete(File file) {
        // listFiles is null for a plain or missing file, so this removes a single file or a whole
        // tree alike.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
