/*
 * Callback that loads the image at a given address into an ImageView.
 */
package com.belvora.chemoo.banner;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void onDisplayImage(Context context, ImageView imageView, String url);
}
