/*
 * Implements ControlBar by attaching each of the MediaLoader's controls (logo, cover, ad tags,
 * buttons, texts, guides, backgrounds, custom view) to its root PlayerLayout. Every bind method
 * fetches the root layout and one control and passes them to bindView, which posts a ViewBinder
 * through AppContext.post rather than adding the view inline. The corner text and author are bound
 * only in full-screen mode, and the player view itself goes through PlayerViewBinder.
 */
package com.ak.torch.videoplayer.control;

import android.view.ViewGroup;

import com.ak.util.AppContext;
import com.ak.torch.videoplayer.container.ControlBar;
import com.ak.torch.videoplayer.container.PlayerContainer;
import com.ak.torch.videoplayer.view.ControlView;
import com.ak.torch.videoplayer.view.PlayerLayout;

/**
 * Describe:默认的控件绑定器 <br>
 */
public class DefaultControlBinder
        implements ControlBar {

    /**
     * 播放容器
     */
    private PlayerContainer host = null;

    /**
     * 默认的控件绑定器
     *
     * @param host 播放容器
     */
    public DefaultControlBinder(PlayerContainer host) {
        // The host must already have a MediaLoader, because the bind methods call
        // host.getMediaLoader() without a null check.
        this.host = host;
    }

    /*******************位置部分*******************/

    /**
     * LOGO区域
     */
    @Override
    public final void bindLogo() {
        // If getLogo() returns null, bindView skips it, so a loader without a logo binds nothing
        // here.
        bindView(host.getMediaLoader().getRootLayout(),
                host.getMediaLoader().getLogo());
    }

    /**
     * 封面区域
     */
    @Override
    public final void bindCover() {
        bindView(host.getMediaLoader().getRootLayout(),
                host.getMediaLoader().getCoverView());
    }

    /*******************广告部分*******************/

    /**
     * 左顶头广告标识区域
     */
    @Override
    public final void bindLeftAdTag() {
        bindView(host.getMediaLoader().getRootLayout(),
                host.getMediaLoader().getLeftAdTag());
    }

    /**
     * 右顶头广告标识区域
     */
    @Override
    public final void bindRightAdTag() {
        bindView(host.getMediaLoader().getRootLayout(),
                host.getMediaLoader().getRightAdTag());
    }

    /*******************按钮部分*******************/

    /**
     * 声音开关按钮
     */
    @Override
    public final void bindVolumeButton() {
        bindView(host.getMediaLoader().getRootLayout(),
                host.getMediaLoader().getVolumeButton());
    }

    /**
     * 关闭按钮
     */
    @Override
    public final void bindCloseButton() {
        bindView(host.getMediaLoader().getRootLayout(),
                host.getMediaLoader().getCloseButton());
    }

    /**
     * 播放、暂停按钮
     */
    @Override
    public final void bindPlayButton() {
        bindView(host.getMediaLoader().getRootLayout(),
                host.getMediaLoader().getPlayButton());
    }

    /*******************文字部分*******************/

    /**
     * 文字下方标识
     */
    @Override
    public final void bindSubtitle() {
        bindView(host.getMediaLoader().getRootLayout(),
                host.getMediaLoader().getSubtitle());
    }

    /**
     * 最上方的文字
     */
    @Override
    public final void bindTitle() {
        bindView(host.getMediaLoader().getRootLayout(),
                host.getMediaLoader().getTitle());
    }

    /**
     * 下载链接
     */
    @Override
    public final void bindDownloadLink() {
        bindView(host.getMediaLoader().getRootLayout(),
                host.getMediaLoader().getDownloadLink());
    }

    /**
     * 文字描述区域
     */
    @Override
    public final void bindDescription() {
        bindView(host.getMediaLoader().getRootLayout(),
                host.getMediaLoader().getDescription());
    }

    /*******************数据部分*******************/

    /**
     * 右下角特殊文字，仅全屏模式
     */
    @Override
    public final void bindCornerText() {
        // The mode is checked at bind time; when the host is not in full-screen mode the corner
        // text is left unattached, and nothing here binds it later.
        if (host.isFullScreenMode()) {
            bindView(host.getMediaLoader().getRootLayout(),
                    host.getMediaLoader().getCornerText());
        }
    }

    /**
     * 作者，仅全屏模式
     */
    @Override
    public final void bindAuthor() {
        // Same full-screen gate as the corner text.
        if (host.isFullScreenMode()) {
            bindView(host.getMediaLoader().getRootLayout(),
                    host.getMediaLoader().getAuthor());
        }
    }

    /*******************动画部分*******************/

    /**
     * 引导动画-手势图片
     */
    @Override
    public final void bindGestureGuide() {
        // The guide animation views bind like the other controls, with no mode check.
        bindView(host.getMediaLoader().getRootLayout(),
                host.getMediaLoader().getGestureGuide());
    }

    /**
     * 引导动画-白色图片
     */
    @Override
    public final void bindWhiteGuide() {
        bindView(host.getMediaLoader().getRootLayout(),
                host.getMediaLoader().getWhiteGuide());
    }

    /*******************背景部分*******************/

    /**
     * 高斯背景图片
     */
    @Override
    public final void bindBlurBackground() {
        bindView(host.getMediaLoader().getRootLayout(),
                host.getMediaLoader().getBlurBackground());
    }

    /**
     * 背景上图片
     */
    @Override
    public final void bindTopBackground() {
        bindView(host.getMediaLoader().getRootLayout(),
                host.getMediaLoader().getTopBackground());
    }

    /**
     * 背景下图片
     */
    @Override
    public final void bindBottomBackground() {
        bindView(host.getMediaLoader().getRootLayout(),
                host.getMediaLoader().getBottomBackground());
    }

    /**
     * 背景上颜色块
     */
    @Override
    public final void bindTopColorBlock() {
        bindView(host.getMediaLoader().getRootLayout(),
                host.getMediaLoader().getTopColorBlock());
    }

    /**
     * 背景下颜色块
     */
    @Override
    public final void bindBottomColorBlock() {
        bindView(host.getMediaLoader().getRootLayout(),
                host.getMediaLoader().getBottomColorBlock());
    }

    /*******************自定义*******************/

    /**
     * 自定义子条目
     */
    @Override
    public final void bindCustomView() {
        bindView(host.getMediaLoader().getRootLayout(),
                host.getMediaLoader().getCustomView());
    }

    /*******************视频部分*******************/

    /**
     * 播放控件区域
     */
    @Override
    public final void bindPlayerView() {
        // The player view is bound through PlayerViewBinder with only the root layout, so unlike
        // the other controls there is no separate view to null-check.
        PlayerLayout entry = host.getMediaLoader().getRootLayout();
        if (entry != null) {
            AppContext.post(new PlayerViewBinder(entry));
        }
    }

    /*******************其他*******************/

    /**
     * 释放资源
     */
    @Override
    public void release() {
    }

    /**
     * 异步方法通用类
     *
     * @param container 容器
     * @param view      绑定控件
     */
    private static void bindView(ViewGroup container, ControlView view) {
        // A null container or control makes this a silent no-op: nothing is posted and nothing is
        // logged.
        if (container != null && view != null) {
            // Binding is deferred by posting a ViewBinder that holds the control and container to
            // AppContext.post instead of adding the view directly.
            AppContext.post(new ViewBinder(view, container));
        }
    }
}
