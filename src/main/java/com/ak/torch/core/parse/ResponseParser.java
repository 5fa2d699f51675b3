/*
 * Disk cache in the token directory with keys taken from the argument cast to String; toJson and
 * fromJson both return null, and the default key is "responseparser".
 */
package com.ak.torch.core.parse;

import com.ak.file.AbstractCache;
import com.ak.torch.config.CachePaths;

import org.json.JSONObject;

public class ResponseParser extends AbstractCache {
    @Override
    protected final String getKey(final Object arg) {
        return (String) arg;
    }

    @Override
    protected final Object fromJson(JSONObject json) {
        return null;
    }

    @Override
    protected final JSONObject toJson(Object arg) {
        return null;
    }

    @Override
    protected final int getStorageMode() {
        return 3;
    }

    @Override
    protected final String getDir() {
        return CachePaths.getUnactiveTokenDir();
    }

    @Override
    protected final String getDefaultKey() {
        return ResponseParser.class.getSimpleName().toLowerCase();
    }
}
