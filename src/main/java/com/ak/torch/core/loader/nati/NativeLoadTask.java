/*
 * A RepeatTask that, when executed, calls load on one item loader with the page index fixed at
 * construction. NativeAdLoaderProxy schedules one of these per request.
 */
package com.ak.torch.core.loader.nati;

import com.ak.task.RepeatTask;
import com.ak.torch.core.loader.AdLoader2;

final class NativeLoadTask extends RepeatTask {
    private AdLoader2 loader;
    private int index;

    NativeLoadTask(AdLoader2 loader, int index) {
        this.loader = loader;
        this.index = index;
    }

    @Override
    protected final void execute() {
        this.loader.load(index);
    }
}
