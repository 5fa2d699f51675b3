/*
 * Shared constants for the video player: ad material keys, URL prefixes, the near-end threshold,
 * method numbers for calls back into the shell and for player events, and the PART_* numbers that
 * index player components.
 */
package com.ak.torch.videoplayer;

/**
 * 视频播放用到的常量
 */
public final class VideoConstants {

    /**
     * 广告素材里的视频地址（见 AdRecord 的 video），缓存后为 file:// 地址
     */
    public static final String VIDEO_URL_KEY = "video";

    /**
     * 广告素材里的封面地址（见 AdRecord 的 contentimg），为空时从视频截取封面
     */
    public static final String KEY_COVER_URL = "contentimg";

    public static final String FILE_PREFIX = "file://";

    public static final String HTTP_PREFIX = "http://";

    public static final String HTTPS_PREFIX = "https://";

    /**
     * 剩余不超过这么多秒时算接近结束
     */
    public static final int NEAR_END_SECONDS = 3;

    /*************回调壳的方法号（77001-77017 是壳调用播放器）*************/

    /**
     * 点击：unitId, Activity, View, 按下坐标, 抬起坐标
     */
    public static final int CALLBACK_CLICK = 77051;

    /**
     * 关闭：unitId
     */
    public static final int CALLBACK_CLOSE = 77052;

    /**
     * 77011 绑定的事件接口收到的事件，参数为秒数或百分比（暂停、跳过为毫秒）
     */
    public static final int EVENT_START = 77053;
    /**
     * Event numbers run consecutively from EVENT_START (77053) to EVENT_SKIP (77060), just after
     * the two callback numbers 77051 and 77052.
     */
    public static final int EVENT_PROGRESS = 77054;
    public static final int EVENT_PAUSE = 77055;
    public static final int EVENT_BUFFERING = 77056;
    public static final int EVENT_VOLUME = 77057;
    public static final int EVENT_NEAR_END = 77058;
    public static final int EVENT_DURATION = 77059;
    public static final int EVENT_SKIP = 77060;

    /*************播放器部件编号（77013 的 type）*************/

    public static final int PART_COVER = 0;
    /**
     * Part numbers are consecutive from PART_COVER at 0 to PART_CUSTOM_VIEW at 20, one for each
     * ControlBar bind method other than bindPlayerView.
     */
    public static final int PART_LOGO = 1;
    public static final int PART_LEFT_AD_TAG = 2;
    public static final int PART_RIGHT_AD_TAG = 3;
    public static final int PART_VOLUME_BUTTON = 4;
    public static final int PART_CLOSE_BUTTON = 5;
    public static final int PART_PLAY_BUTTON = 6;
    public static final int PART_SUBTITLE = 7;
    public static final int PART_TITLE = 8;
    public static final int PART_DOWNLOAD_LINK = 9;
    public static final int PART_DESCRIPTION = 10;
    public static final int PART_CORNER_TEXT = 11;
    public static final int PART_AUTHOR = 12;
    public static final int PART_GESTURE_GUIDE = 13;
    public static final int PART_WHITE_GUIDE = 14;
    public static final int PART_BLUR_BACKGROUND = 15;
    public static final int PART_TOP_BACKGROUND = 16;
    public static final int PART_BOTTOM_BACKGROUND = 17;
    public static final int PART_TOP_COLOR_BLOCK = 18;
    public static final int PART_BOTTOM_COLOR_BLOCK = 19;
    public static final int PART_CUSTOM_VIEW = 20;
    /**
     * The number of parts, 0 through 20; a part added after PART_CUSTOM_VIEW would also need this
     * raised.
     */
    public static final int PART_COUNT = 21;
}
