/*
 * Adds a linked-image check and offline preparation to AdActionHandler. Before the base display
 * reporting runs for the first display of a request type 2 ad, it runs the space's offline splash
 * task at once. If the ad data is still not ready, it deletes that space's offline folder for the
 * current date.
 */
package com.ak.torch.ad.interaction;

import android.text.TextUtils;
import android.view.View;

import com.ak.file.FileUtils;
import com.ak.torch.config.CachePaths;
import com.ak.torch.base.feature.LinkedImageSupport;
import com.ak.torch.model.TorchAd;
import com.ak.torch.core.loader.offline.OfflineSchedulerRegistry;
import com.ak.torch.core.loader.offline.OfflineSplashScheduler;
import com.ak.util.date.DateUtils;

import java.io.File;

import org.json.JSONObject;

public final class LinkedImageAdHandler extends AdActionHandler implements LinkedImageSupport {
    public LinkedImageAdHandler(final TorchAd torchAd, final int sourceType) {
        super(torchAd, sourceType);
    }

    /**
     * True when the extras hold a non-empty "linkedimg" value; a missing key reads as "" and gives
     * false.
     */
    @Override
    public final boolean hasLinkedImage() {
        final JSONObject extJson = super.getExtras();
        final String linkedImgLab = extJson.optString("linkedimg", "");
        return !TextUtils.isEmpty(linkedImgLab);
    }

    @Override
    public final void updateView(final View targetView,
                        final boolean clickArea, final int sourceType) {
        if (requestType == 2
                && !shown) {
            // The registry may hold no task for this space id, in which case only the readiness
            // check runs.
            final OfflineSplashScheduler task =
                    OfflineSchedulerRegistry.getInstance()
                            .getTask(torchAd.getTorchInfo().getTorchSpaceId());
            if (task != null) {
                task.runImmediately();
            }
            if (!torchAd.getAdData().isReady()) {
                // The date string is appended directly to the offline directory path, so only
                // today's dated entry for this space is removed.
                FileUtils.deleteRecursively(new File(CachePaths
                        .getOlDir(torchAd.getTorchInfo().getTorchSpaceId()) +
                        DateUtils.formatDateOffset("yyyy-MM-dd", 0)));
            }
        }
        // Always runs, so the base event reporting happens whether or not the offline step ran.
        super.updateView(targetView, clickArea, sourceType);
    }

    @Override
    public final JSONObject getExtras() {
        return super.getExtras();
    }

}
