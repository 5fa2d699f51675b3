/*
 * Text view used as a player widget that can show text, a background image or both; it starts
 * hidden, centred and white. setLabel and setImage each set their content, then show the view only
 * while text or a background is present, so clearing both hides it.
 */
package com.ak.torch.videoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 播放器上的一个部件：文字、图片或色块，按 RelativeLayout 规则摆在根布局里。
 * 没有内容时隐藏。
 */
public class ControlView extends TextView {

    public ControlView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setVisibility(GONE);
    }

    /**
     * 显示文字，文字和图片都没有时隐藏
     */
    public final void setLabel(CharSequence text) {
        setText(text);
        setVisibility(TextUtils.isEmpty(text) && getBackground() == null ? GONE : VISIBLE);
    }

    /**
     * 显示图片
     */
    public final void setImage(Drawable image) {
        setBackground(image);
        setVisibility(image != null || !TextUtils.isEmpty(getText()) ? VISIBLE : GONE);
    }
}
