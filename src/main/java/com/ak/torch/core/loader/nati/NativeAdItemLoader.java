/*
 * Builds the loader for a single native ad request on top of AdLoader. It ignores the raw JSON
 * response and turns each TorchAd into a NativeAd through AdFactory. It keeps every ad list as it
 * is and reports a fixed page index, page size and cache type.
 */
package com.ak.torch.core.loader.nati;

import com.ak.ad.request.AdRequest;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.ad.NativeAd;
import com.ak.torch.core.factory.AdFactory;
import com.ak.torch.core.loader.AdLoader;
import com.ak.torch.core.loader.LoaderListener;
import com.ak.torch.model.TorchAd;

import java.util.List;

import org.json.JSONObject;

public final class NativeAdItemLoader extends AdLoader {
    public NativeAdItemLoader(AdRequest request, LoaderListener listener) {
        super(request, listener);
    }

    @Override
    public final void onResponse(JSONObject loadResultJson) {
    }

    @Override
    public final BridgeObject createBridgeObject(TorchAd ad, int requestType) {
        AdFactory.init();
        // The factory result is cast to NativeAd, so type 102003 must yield a NativeAd or the call
        // throws ClassCastException.
        return (NativeAd) AdFactory.create(102003, ad, requestType);
    }

    @Override
    public final int getPageIndex() {
        return 3;
    }

    @Override
    public final int getCacheType() {
        return 0;
    }

    @Override
    public final boolean filterAds(List ads) {
        // Returns true for any list, including an empty one, without looking at its items.
        return true;
    }

    @Override
    public final int getPageSize() {
        return 2;
    }
}
