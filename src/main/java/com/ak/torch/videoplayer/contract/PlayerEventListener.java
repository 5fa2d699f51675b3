package com.ak.torch.videoplayer.contract;

/**
 * 媒体播放监听：播放器销毁时恢复默认状态
 */
public interface PlayerEventListener {

    /**
     * 恢复默认状态，解除与控件的绑定
     */
    void onReset();
}
