/*
 * Builds a player's views: a root PlayerLayout and one ControlView per part index, with a
 * CoverView at the cover index. Each part gets a generated id, its size and RelativeLayout rules
 * through place, and its text or logo from the ad's extras. The views are only built and
 * configured here, not added to the root layout. release strips every part's background.
 */
package com.ak.torch.videoplayer.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import com.ak.torch.videoplayer.container.PlayerContainer;
import com.ak.torch.videoplayer.util.CvsUtil;
import com.ak.torch.videoplayer.view.ControlView;
import com.ak.torch.videoplayer.view.CoverView;
import com.ak.torch.videoplayer.view.PlayerLayout;

import java.io.File;

import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ABOVE;
import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_LEFT;
import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;
import static android.widget.RelativeLayout.CENTER_IN_PARENT;
import static android.widget.RelativeLayout.CENTER_VERTICAL;
import static com.ak.torch.videoplayer.VideoConstants.*;

/**
 * 播放器的视图：根布局、封面和各个部件。文字取自广告素材（字段见 AdRecord），
 * 按钮和广告标识是固定文字，其余部件由壳通过 77013 给图片后才显示。
 */
public final class MediaLoader {

    /**
     * LOGO 解码的最大边长（像素）
     */
    private static final int LOGO_SIZE = 128;

    /**
     * The container that receives the video view and the parts.
     */
    private final PlayerLayout rootLayout;

    /**
     * Indexed by the PART_* constants; every slot is filled in the constructor.
     */
    private final ControlView[] parts = new ControlView[PART_COUNT];

    public MediaLoader(PlayerContainer host) {
        // The application context is used for all views, so none of them hold the activity.
        Context context = host.getActivity().getApplicationContext();
        rootLayout = new PlayerLayout(context);
        // Ids are assigned to every part before any place call, because the BELOW and ABOVE rules
        // refer to other parts' ids.
        for (int i = 0; i < PART_COUNT; i++) {
            // Only the cover slot holds a CoverView, which makes the cast in getCoverView hold.
            parts[i] = i == PART_COVER ? new CoverView(context) : new ControlView(context);
            // Generated ids avoid clashes with other views in the same tree.
            parts[i].setId(View.generateViewId());
        }
        // Order of place calls does not matter, since all ids already exist; drawing order depends
        // on how the parts are added later.
        place(PART_COVER, MATCH_PARENT, MATCH_PARENT);
        place(PART_BLUR_BACKGROUND, MATCH_PARENT, MATCH_PARENT);
        place(PART_CUSTOM_VIEW, MATCH_PARENT, MATCH_PARENT);
        place(PART_TOP_BACKGROUND, MATCH_PARENT, WRAP_CONTENT, ALIGN_PARENT_TOP);
        place(PART_TOP_COLOR_BLOCK, MATCH_PARENT, WRAP_CONTENT, ALIGN_PARENT_TOP);
        place(PART_BOTTOM_BACKGROUND, MATCH_PARENT, WRAP_CONTENT, ALIGN_PARENT_BOTTOM);
        place(PART_BOTTOM_COLOR_BLOCK, MATCH_PARENT, WRAP_CONTENT, ALIGN_PARENT_BOTTOM);
        place(PART_LEFT_AD_TAG, WRAP_CONTENT, WRAP_CONTENT, ALIGN_PARENT_LEFT, ALIGN_PARENT_TOP);
        place(PART_CLOSE_BUTTON, WRAP_CONTENT, WRAP_CONTENT, ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP);
        place(PART_RIGHT_AD_TAG, WRAP_CONTENT, WRAP_CONTENT, ALIGN_PARENT_RIGHT, CENTER_VERTICAL);
        place(PART_TITLE, WRAP_CONTENT, WRAP_CONTENT, CENTER_HORIZONTAL, ALIGN_PARENT_TOP);
        // Subtitle sits centred directly under the title.
        place(PART_SUBTITLE, WRAP_CONTENT, WRAP_CONTENT, CENTER_HORIZONTAL, BELOW, PART_TITLE);
        place(PART_PLAY_BUTTON, WRAP_CONTENT, WRAP_CONTENT, CENTER_IN_PARENT);
        place(PART_GESTURE_GUIDE, WRAP_CONTENT, WRAP_CONTENT, CENTER_IN_PARENT);
        place(PART_WHITE_GUIDE, WRAP_CONTENT, WRAP_CONTENT, CENTER_IN_PARENT);
        place(PART_VOLUME_BUTTON, WRAP_CONTENT, WRAP_CONTENT, ALIGN_PARENT_LEFT, ALIGN_PARENT_BOTTOM);
        place(PART_LOGO, WRAP_CONTENT, WRAP_CONTENT, ALIGN_PARENT_RIGHT, ALIGN_PARENT_BOTTOM);
        // Corner text stacks above the logo at the bottom right.
        place(PART_CORNER_TEXT, WRAP_CONTENT, WRAP_CONTENT, ALIGN_PARENT_RIGHT, ABOVE, PART_LOGO);
        place(PART_DOWNLOAD_LINK, WRAP_CONTENT, WRAP_CONTENT, CENTER_HORIZONTAL, ALIGN_PARENT_BOTTOM);
        // Bottom centre stacks upward: download link, description above it, author above that.
        place(PART_DESCRIPTION, WRAP_CONTENT, WRAP_CONTENT, CENTER_HORIZONTAL, ABOVE, PART_DOWNLOAD_LINK);
        place(PART_AUTHOR, WRAP_CONTENT, WRAP_CONTENT, CENTER_HORIZONTAL, ABOVE, PART_DESCRIPTION);

        // 固定文字
        parts[PART_LEFT_AD_TAG].setLabel("广告");
        parts[PART_CLOSE_BUTTON].setLabel("×");
        parts[PART_PLAY_BUTTON].setLabel("▶");
        parts[PART_VOLUME_BUTTON].setLabel("🔊");
        // 广告素材
        JSONObject extras = host.getAdInfo().getExtras();
        // Keys missing from the extras give empty labels rather than null.
        parts[PART_TITLE].setLabel(extras.optString("title"));
        parts[PART_SUBTITLE].setLabel(extras.optString("ext_text"));
        parts[PART_DESCRIPTION].setLabel(extras.optString("desc"));
        parts[PART_DOWNLOAD_LINK].setLabel(extras.optString("btntext"));
        parts[PART_AUTHOR].setLabel(extras.optString("appname"));
        // 已缓存到本地的 LOGO
        String logo = extras.optString("logo");
        // Only logo values starting with the file prefix are decoded; anything else leaves the
        // logo part without an image.
        if (logo.startsWith(FILE_PREFIX)) {
            // The URI's path becomes a File, decoded to fit within 128 by 128 pixels.
            Bitmap bitmap = CvsUtil.decodeBitmap(new File(Uri.parse(logo).getPath()), LOGO_SIZE, LOGO_SIZE);
            // A failed decode leaves the logo part without an image.
            if (bitmap != null) {
                parts[PART_LOGO].setImage(new BitmapDrawable(context.getResources(), bitmap));
            }
        }
    }

    /**
     * 设置部件的大小和摆放规则；规则 BELOW/ABOVE 后面跟着参照的部件编号
     */
    private void place(int part, int width, int height, int... rules) {
        // The width and height arguments are MATCH_PARENT, WRAP_CONTENT or pixel sizes.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        for (int i = 0; i < rules.length; i++) {
            // BELOW and ABOVE take the following entry as a part index, and ++i skips it, e.g.
            // (CENTER_HORIZONTAL, BELOW, PART_TITLE) adds CENTER_HORIZONTAL plus BELOW the title's
            // id.
            if (rules[i] == BELOW || rules[i] == ABOVE) {
                // The referenced part must already have its id, which the constructor's id loop
                // guarantees.
                params.addRule(rules[i], parts[rules[++i]].getId());
            } else {
                params.addRule(rules[i]);
            }
        }
        // The params take effect once the part is added to a RelativeLayout.
        parts[part].setLayoutParams(params);
    }

    public final PlayerLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * @param type 部件编号，见 VideoConstants 的 PART_*
     */
    public final ControlView getPart(int type) {
        // An index outside 0 to PART_COUNT-1 throws ArrayIndexOutOfBoundsException.
        return parts[type];
    }

    public final CoverView getCoverView() {
        // The cast holds because the constructor puts a CoverView at this index.
        return (CoverView) parts[PART_COVER];
    }

    public final ControlView getLogo() {
        return parts[PART_LOGO];
    }

    public final ControlView getLeftAdTag() {
        return parts[PART_LEFT_AD_TAG];
    }

    public final ControlView getRightAdTag() {
        return parts[PART_RIGHT_AD_TAG];
    }

    public final ControlView getVolumeButton() {
        return parts[PART_VOLUME_BUTTON];
    }

    public final ControlView getCloseButton() {
        return parts[PART_CLOSE_BUTTON];
    }

    public final ControlView getPlayButton() {
        return parts[PART_PLAY_BUTTON];
    }

    public final ControlView getSubtitle() {
        return parts[PART_SUBTITLE];
    }

    public final ControlView getTitle() {
        return parts[PART_TITLE];
    }

    public final ControlView getDownloadLink() {
        return parts[PART_DOWNLOAD_LINK];
    }

    public final ControlView getDescription() {
        return parts[PART_DESCRIPTION];
    }

    public final ControlView getCornerText() {
        return parts[PART_CORNER_TEXT];
    }

    public final ControlView getAuthor() {
        return parts[PART_AUTHOR];
    }

    public final ControlView getGestureGuide() {
        return parts[PART_GESTURE_GUIDE];
    }

    public final ControlView getWhiteGuide() {
        return parts[PART_WHITE_GUIDE];
    }

    public final ControlView getBlurBackground() {
        return parts[PART_BLUR_BACKGROUND];
    }

    public final ControlView getTopBackground() {
        return parts[PART_TOP_BACKGROUND];
    }

    public final ControlView getBottomBackground() {
        return parts[PART_BOTTOM_BACKGROUND];
    }

    public final ControlView getTopColorBlock() {
        return parts[PART_TOP_COLOR_BLOCK];
    }

    public final ControlView getBottomColorBlock() {
        return parts[PART_BOTTOM_COLOR_BLOCK];
    }

    public final ControlView getCustomView() {
        return parts[PART_CUSTOM_VIEW];
    }

    /**
     * 去掉各部件的图片，不再画 CoverLoader 已回收的封面位图
     */
    public final void release() {
        // Affects backgrounds only; labels and click listeners are left on the parts.
        for (ControlView part : parts) {
            part.setBackground(null);
        }
    }
}
