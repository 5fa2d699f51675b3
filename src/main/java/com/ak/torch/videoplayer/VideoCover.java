package com.ak.torch.videoplayer;

import android.graphics.drawable.Drawable;

/**
 * 视频封面：替换播放器上某个部件的图片
 */
public interface VideoCover {

    /**
     * @param type  部件编号，见 {@link VideoConstants} 的 PART_*
     * @param image 图片
     */
    void replace(int type, Drawable image);
}
