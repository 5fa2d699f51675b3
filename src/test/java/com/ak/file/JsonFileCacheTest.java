/*
 * Robolectric tests of the file caches in a temporary folder. The first test checks that
 * JsonFileCache keeps values only in memory until save, that a new instance over the same file
 * then reads them back with defaults for missing keys, and that delete empties it. The second test
 * drives an AbstractCache subclass in two storage modes. It checks that add keeps the first item
 * for a key while put replaces it, and that name mode stores empty marker files, which remove
 * deletes and a failed get never creates.
 */
package com.ak.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonFileCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A cache keeping one file per item (mode 2) or one empty file per name (mode 3). */
    static final class ItemCache extends AbstractCache {
        final int mode;
        final String dir;

        ItemCache(int mode, String dir) {
            this.mode = mode;
            this.dir = dir;
        }

        @Override
        protected int getStorageMode() {
            return mode;
        }

        @Override
        protected Object fromJson(JSONObject json) {
            return json;
        }

        @Override
        protected JSONObject toJson(Object item) {
            return (JSONObject) item;
        }

        @Override
        protected String getDir() {
            return dir;
        }

        @Override
        protected String getKey(Object item) {
            // Items are keyed by their id field and bare strings by themselves, so mode 3 works
            // with plain names.
            return item instanceof String ? (String) item : ((JSONObject) item).optString("id");
        }

        @Override
        protected String getDefaultKey() {
            return "all";
        }
    }

    @Test
    public void jsonFileKeepsValuesAcrossInstancesOnceSaved() throws Exception {
        String dir = folder.getRoot().getPath();
        JsonFileCache cache = new JsonFileCache(dir, "settings");
        cache.putString("name", "torch");
        cache.putLong("time", 42L);
        assertEquals("torch", cache.getString("name", ""));
        // A length of zero before save shows the puts changed only memory; a file that does not
        // exist also reads as length 0.
        assertEquals(0, new File(dir, "settings").length());

        cache.save();

        JsonFileCache again = new JsonFileCache(dir, "settings");
        assertEquals("torch", again.getString("name", ""));
        assertEquals(42L, again.getLong("time"));
        assertEquals(7, again.getInt("missing", 7));

        again.delete();
        // A fresh instance after delete finds no stored value.
        assertEquals("", new JsonFileCache(dir, "settings").getString("name", ""));
    }

    @Test
    public void itemModesStoreOneFilePerKey() throws Exception {
        String dir = folder.getRoot().getPath() + "/items/";
        ItemCache perItem = new ItemCache(2, dir);
        perItem.add(new JSONObject().put("id", "a").put("v", 1));
        perItem.add(new JSONObject().put("id", "a").put("v", 2));
        // The second add with the same id leaves v at 1, as seen through a separate instance.
        assertEquals(1, ((JSONObject) new ItemCache(2, dir).get("a")).getInt("v"));

        perItem.put(new JSONObject().put("id", "a").put("v", 3));
        assertEquals(3, ((JSONObject) new ItemCache(2, dir).get("a")).getInt("v"));
        assertTrue(new ItemCache(2, dir).contains("a"));

        String names = folder.getRoot().getPath() + "/names/";
        ItemCache nameCache = new ItemCache(3, names);
        nameCache.add("pkg.one");
        // Mode 3 writes an empty file named after the key.
        assertEquals(0, new File(names, "pkg.one").length());
        assertTrue(new ItemCache(3, names).contains("pkg.one"));
        nameCache.remove("pkg.one");
        assertFalse(new ItemCache(3, names).contains("pkg.one"));
        // looking up a missing name stores nothing
        assertEquals(null, nameCache.get("pkg.two"));
        assertFalse(new ItemCache(3, names).contains("pkg.two"));
    }
}
