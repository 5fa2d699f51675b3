package com.ak.torch.videoplayer.nativeplayer;

import android.view.View;

import com.ak.torch.action.AdActionHandler;
import com.ak.torch.videoplayer.LayoutHelper;
import com.ak.torch.videoplayer.container.PlayerContainer;
import com.ak.torch.videoplayer.control.PlayerStateReporter;

/**
 * 原生播放器的控件绑定器：关闭按钮暂停视频并通知壳的关闭监听
 */
final class NativeCloseHandler extends PlayerStateReporter implements View.OnClickListener {

    private final PlayerContainer host;

    NativeCloseHandler(PlayerContainer host) {
        super(host);
        this.host = host;
        host.getMediaLoader().getCloseButton().setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        host.getVideoEngine().pause();
        LayoutHelper closeListener = host.getLayoutHelper();
        AdActionHandler ad = host.getAdInfo();
        if (closeListener != null && ad != null) {
            closeListener.onClose(ad.getUnitId());
        }
    }

    @Override
    public final void release() {
        host.getMediaLoader().getCloseButton().setOnClickListener(null);
    }
}
