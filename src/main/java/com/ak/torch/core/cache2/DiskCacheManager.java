/*
 * Keeps precached ads in memory, grouped by space id into RoundRobinList pools, and mirrors each
 * one as a .dat file in the internal precache directory. cacheEntry writes a file and adds the ad
 * to its pool. clearExpired deletes files older than seven days, loads the rest, and sets
 * cacheLoaded. Before that flag is set, getFromPool reads the files matching a requested pid once
 * per pid. loadFile keeps an entry only when its download record and downloaded file exist and its
 * listener url is not blocked. removeEntry takes an ad out of its pool and deletes its file.
 */
package com.ak.torch.core.cache2;

import android.text.TextUtils;

import com.ak.downloader.DownloadEngine;
import com.ak.downloader.model.DownloadInfo;
import com.ak.file.FileUtils;
import com.ak.filter.AdBlacklist;
import com.ak.torch.config.CachePaths;
import com.ak.torch.model.TorchAd;
import com.ak.torch.core.factory.AdFactory;
import com.ak.torch.core.cache.RoundRobinList;
import com.ak.util.date.DateUtils;
import com.ak.util.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 網絡請求磁盤緩存。
 * <p>它一般在第一次使用的時候加載。</p>
 */
public final class DiskCacheManager {

    /**
     * Set once clearExpired has loaded every file; after that getFromPool stops reading disk.
     */
    private boolean cacheLoaded = false;
    /**
     * Pids whose files getFromPool has already read, so each pid's files are read once.
     */
    private final Set<String> loadedPids = ConcurrentHashMap.newKeySet();
    /**
     * Maps a space id to the RoundRobinList of ads cached for it. The map is a raw type, so every
     * read is cast.
     */
    private ConcurrentHashMap memoryPool = new ConcurrentHashMap<>();

    /**
     * The holder class is initialized on the first getInstance call, and the JVM's
     * class-initialization lock makes that creation happen once.
     */
    private static final class InstanceHolder {
        static final DiskCacheManager instance = new DiskCacheManager();
    }

    private DiskCacheManager() { }

    /**
     * 獲取網絡請求磁盤緩存管理單例。
     * @return 網絡請求磁盤緩存管理單例
     */
    public static DiskCacheManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 將廣告內容緩存到磁盤中。
     * @param bean Torch廣告實體
     */
    public final void cacheEntry(TorchAd bean) {
        // Only ads with priority 1 are written. A null bean returns without any action.
        if (bean != null && bean.getAdData().getPriority() == 1) {
            /* 開始緩存。 */
            TorchAd firstItem = bean.resolveOwner();
            if (firstItem != null) {
                File cacheFile = null;
                try {
                    // The file name is the space id followed by the ad id. For example, space "p1"
                    // with id "42" gives "p142.dat". removeEntry rebuilds the same name, and
                    // getFromPool finds these files by their space-id prefix.
                    String cacheKey = firstItem.getTorchInfo().getTorchSpaceId() + firstItem.getAdData().getId();
                    cacheFile = new File(CachePaths.getInternalPrecacheDir() + cacheKey + ".dat");
                    /* 如果緩存文件存在，則不緩存。 */
                    if (!FileUtils.isExistingFile(cacheFile)) {
                        firstItem.getTorchInfo().markCached();
                        FileUtils.writeText(cacheFile, firstItem.getJson().toString());
                        putInPool(firstItem.getTorchInfo().getTorchSpaceId(), firstItem);
                    }
                }catch (IOException e) {e.printStackTrace();}
            }
        }
    }

    /***
     * 清除過期磁盤緩存，並載入其餘的緩存。
     */
    public final void clearExpired() {
        File[] cacheFiles = listCacheFiles(null);
        if (cacheFiles != null && cacheFiles.length > 0) {
            long now = DateUtils.currentTimeOrZero();
            for (File cacheFile : cacheFiles) {
                // 7*24*60*60*1000 is 604,800,000 ms, which still fits in an int. Files last
                // modified longer ago than that are deleted, and all others are loaded.
                if (now - cacheFile.lastModified() > 7 * 24 * 60 * 60 * 1000) {
                    /* 默認刪除7天前的內容。 */
                    cacheFile.delete();
                } else {
                    loadFile(cacheFile);
                }
            }
        }
        // The flag is set even when no files were found. After it is set, getFromPool only reads
        // memory.
        cacheLoaded = true;
    }

    /**
     * 列出緩存目錄下的緩存文件，按修改時間排序。
     * @param key 指定pid進行過濾，為空時不過濾。
     * @return 找到的文件列表
     */
    private static File[] listCacheFiles(String key) {
        File[] cacheFiles = null;
        File cacheDir = new File(CachePaths.getInternalPrecacheDir());
        CacheFileFilter cacheFilter = new CacheFileFilter(key);
        cacheFiles = cacheDir.listFiles(cacheFilter);
        if (cacheFiles != null) {
            // FileModifiedComparator sorts ascending, so the oldest files are loaded and added to
            // their pools first.
            Arrays.sort(cacheFiles, new FileModifiedComparator());
        }
        return cacheFiles;
    }

    /**
     * 把文件內容讀取并解析。
     * <p>對應的下載文件存在時放入緩存池，否則刪除緩存文件。</p>
     * @param cacheFile 緩存文件
     */
    private void loadFile(File cacheFile) {
        try {
            String str = FileUtils.readText(cacheFile);
            JSONObject obj = new JSONObject(str);
            AdFactory.getInstance();
            // Every file is parsed as ad type 1, whatever type it was cached from.
            TorchAd firstItem = AdFactory.createAd(1, obj);
            // An entry with an empty listener url is neither pooled nor deleted, so its file stays
            // on disk.
            if (firstItem != null && !TextUtils.isEmpty(firstItem.getAdData().getListener().url)) {
                firstItem.getTorchInfo().markCached();
                DownloadInfo downloadInfo = DownloadEngine.getInstance().getById(firstItem.getAdData().getDesc());
                // The file is deleted when any one of these holds: there is no download record,
                // the url is blocked, or nothing exists at savePath plus fileName.
                if (downloadInfo == null || AdBlacklist.isBlocked(firstItem.getAdData().getListener().url) || !new File(downloadInfo.getSavePath() + downloadInfo.getFileName()).exists()) {
                    /* 如果無素材，則刪除它 */
                    cacheFile.delete();
                } else {
                    putInPool(firstItem.getTorchInfo().getTorchSpaceId(), firstItem);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
            e.printStackTrace();
        }
    }

    /**
     * 從對應的緩存池中取出緩存。
     * <p>它其實是內存和磁盤結合的。</p>
     * @param key key
     * @return 緩存內容。
     */
    public final TorchAd getFromPool(String key) {
        if (TextUtils.isEmpty(key)) return null;
        // Until clearExpired has loaded everything, the first lookup of each key reads the files
        // whose names start with it.
        if (!cacheLoaded && loadedPids.add(key)) {
            File[] cacheFiles = listCacheFiles(key);
            if (cacheFiles != null && cacheFiles.length > 0) {
                for (File cacheFile : cacheFiles) loadFile(cacheFile);
            }
        }
        if (memoryPool == null || memoryPool.size() == 0) return null;
        if (memoryPool.containsKey(key)) {
            RoundRobinList roundRobinList = (RoundRobinList) memoryPool.get(key);
            if (roundRobinList != null && roundRobinList.getItems().size() > 0) {
                // next() chooses which of the pid's cached ads this call returns.
                TorchAd item = roundRobinList.next();
                // This stores the same list object back under its key.
                memoryPool.put(key, roundRobinList);
                return item;
            }
        }
        return null;
    }

    /**
     * 把緩存放到緩存池中。
     * @param key 緩存池的key
     * @param bean Torch廣告實體
     */
    private void putInPool(String key, TorchAd bean) {
        // The first ad for a space id creates its list. Later ads are appended to that list.
        if (!memoryPool.containsKey(key)) {
            RoundRobinList roundRobinList = new RoundRobinList();
            roundRobinList.addItem(bean);
            memoryPool.put(key, roundRobinList);
        } else {
            RoundRobinList roundRobinList = (RoundRobinList) memoryPool.get(key);
            if (roundRobinList != null) {
                roundRobinList.addItem(bean);
                memoryPool.put(key, roundRobinList);
            }
        }
    }

    /**
     * 從緩存池中移除緩存。
     * @param bean Torch廣告實體
     */
    public final void removeEntry(TorchAd bean) {
        // The bean must not be null, or this line throws.
        String pId = bean.getTorchInfo().getTorchSpaceId();
        // The file is deleted only when the space id has a pool entry. Files for pids never loaded
        // into memory are left alone.
        if (memoryPool != null && memoryPool.containsKey(pId)) {
            RoundRobinList roundRobinList = (RoundRobinList) memoryPool.get(pId);
            if (roundRobinList != null) {
                roundRobinList.removeItem(bean);
                memoryPool.put(pId, roundRobinList);
            }
            File cacheFile = new File(CachePaths.getInternalPrecacheDir() + pId + bean.getAdData().getId() + ".dat");
            if (FileUtils.isExistingFile(cacheFile)) {
                cacheFile.delete();
            }
        }
    }

}
