package com.ak.torch.model;

import android.text.TextUtils;

import com.ak.util.log.Logger;
import com.ak.download.Downloader;
import com.ak.torch.config.CachePaths;
import com.ak.torch.json.JsonUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeAdData {
    private JSONObject originalJson;
    private JSONObject json;

    public NativeAdData(final JSONObject json) {
        // Kept by reference, so every later putValue also changes the caller's object.
        this.originalJson = json;
        try {
            // Deep copies by serializing and reparsing, so localizing cannot touch the original;
            // if parsing fails the copy starts empty and every field is missing from it.
            this.json = new JSONObject(json.toString());
        } catch (final JSONException e) {
            this.json = new JSONObject();
        }

        localizeImage(this.json, "contentimg");
        localizeImage(this.json, "logo");
        localizeImage(this.json, "linkedimg");
        localizeImage(this.json, "video");
        localizeImage(this.json, "icon");
    }

    /**
     * Both objects start empty and distinct, so values only arrive through the setters.
     */
    public NativeAdData() {
        this.originalJson = new JSONObject();
        this.json = new JSONObject();
    }

    public final void setTitle(final String title) {
        this.putValue("title", title);
    }

    public final String getTitle() {
        return this.json.optString("title");
    }

    public final void setDesc(final String desc) {
        this.putValue("desc", desc);
    }

    public final void setBtnText(final String btnText) {
        this.putValue("btntext", btnText);
    }

    public final void setContentImg(final String contentImg) {
        this.putValue("contentimg", contentImg);
        localizeImage(this.json, "contentimg");
    }

    public final String getContentImg() {
        return this.json.optString("contentimg");
    }

    public final void setLogo(final String logo) {
        this.putValue("logo", logo);
        localizeImage(this.json, "logo");
    }

    public final void setWidth(final int width) {
        // The value -1 means unknown and writes nothing, leaving any earlier width in place;
        // setHeight follows the same rule.
        if (width != -1) {
            this.putValue("w", width);
        }
    }

    public final void setHeight(final int height) {
        if (height != -1) {
            this.putValue("h", height);
        }
    }

    public final void setPlid(final int plid) {
        this.putValue("plid", plid);
    }

    public final void setExtText(final String extText) {
        this.putValue("ext_text", extText);
    }

    public final void setIcon(final String icon) {
        this.putValue("icon", icon);
        localizeImage(this.json, "icon");
    }

    /**
     * Writes the original first and then the copy, keeping both objects in step for every plain
     * field.
     */
    private void putValue(final String key, final Object value) {
        JsonUtil.putSafely(this.originalJson, key, value);
        JsonUtil.putSafely(this.json, key, value);
    }

    public final JSONObject getJson(final boolean original) {
        return original ? this.originalJson : this.json;
    }

    // Replaces a remote resource URL with the matching cached local file, if one exists.
    private static void localizeImage(final JSONObject jsonObj, final String keyString) {
        try {
            final String val = jsonObj.optString(keyString, "");
            // Skips empty values and values that are already local, so calling this again on a
            // localized key does nothing.
            if (!TextUtils.isEmpty(val) && !val.startsWith("file://")) {
                final File dir = new File(CachePaths.getAdResDir());
                String localUrl = "";
                // listFiles returns null when the cache directory is missing or unreadable, and
                // then the remote URL stays.
                final File[] array = dir.listFiles();
                if (array != null) {
                    for (int i = 0; i < array.length; ++i) {
                        // The first file that Downloader reports as matching the URL wins; the
                        // order of listFiles is not defined, so with several matches the chosen
                        // file can vary.
                        if (Downloader.getInstance().matchesName(array[i].getName(), val)) {
                            localUrl = "file://" + array[i].getAbsolutePath();
                            break;
                        }
                    }
                }

                if (!TextUtils.isEmpty(localUrl)) {
                    jsonObj.put(keyString, localUrl);
                }
            }
        } catch (final JSONException e) {
            Logger.error(e);
        }
    }
}
