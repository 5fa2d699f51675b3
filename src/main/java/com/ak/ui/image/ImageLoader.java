/*
 * Decodes a Base64 string into a bitmap and shows it in an ImageView; null or empty input, or a
 * null view, leaves the view unchanged.
 */
package com.ak.ui.image;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

public final class ImageLoader {

    public static void loadBase64Image(String base64String, ImageView imageView) {
        if (TextUtils.isEmpty(base64String) || imageView == null) {
            return;
        }
        byte[] decode = Base64.decode(base64String, Base64.DEFAULT);
        // decodeByteArray returns null for bytes that are not a decodable image, which clears the
        // view's image.
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(decode, 0, decode.length));
    }
}
