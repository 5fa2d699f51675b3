/*
 * Checks that the disk cache keeps a separate turn for each pool. Caching writes each ad to a file
 * named by pool and ad id under the precache dir and sets its cache type to 1. getFromPool hands
 * out a pool's ads in turn and wraps around, and removeEntry deletes the file and takes the ad out
 * of the turn.
 */
package com.ak.torch.core.cache2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ak.torch.cache.ApiAdResponse;
import com.ak.torch.config.CachePaths;
import com.ak.torch.model.TorchAd;
import com.ak.torch.model.TorchExtInfo;
import com.ak.util.AppContext;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheManagerTest {

    /**
     * Builds an own-server ad whose ext info puts it in the given pool on space 1001; the id
     * doubles as its title.
     */
    private static TorchAd ad(String pool, String id) throws Exception {
        return new ApiAdResponse(new JSONObject().put("adid", id).put("title", id),
                new TorchExtInfo("key", pool, "1001", "req", System.currentTimeMillis(), 0, 3));
    }

    @Test
    public void eachPoolHandsOutItsOwnAdsInTurn() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        DiskCacheManager cache = DiskCacheManager.getInstance();
        TorchAd a = ad("poolA", "a"), b = ad("poolA", "b"), c = ad("poolA", "c"), other = ad("poolB", "x");
        for (TorchAd ad : new TorchAd[] {a, b, c, other, a}) {
            cache.cacheEntry(ad);
        }
        // File path is precache dir + pool + ad id + ".dat", e.g. ".../poolAb.dat" for b.
        File fileOfB = new File(CachePaths.getInternalPrecacheDir() + "poolA" + b.getAdData().getId() + ".dat");
        assertTrue(fileOfB.exists());
        assertEquals(1, b.getTorchInfo().getCacheType());

        assertEquals(a, cache.getFromPool("poolA"));
        assertEquals(b, cache.getFromPool("poolA"));
        // Taking from poolB between poolA's calls does not move poolA's turn, so c still follows
        // b.
        assertEquals(other, cache.getFromPool("poolB"));
        assertEquals(c, cache.getFromPool("poolA"));
        // After c the turn wraps back to a.
        assertEquals(a, cache.getFromPool("poolA"));
        // A pool that was never filled gives null.
        assertNull(cache.getFromPool("poolC"));

        cache.removeEntry(b);
        assertFalse(fileOfB.exists());
        // With b removed, poolA's turn skips it: c, then a.
        assertEquals(c, cache.getFromPool("poolA"));
        assertEquals(a, cache.getFromPool("poolA"));
    }
}
