/*
 * Opens a file from the app's assets, decodes it to a bitmap and sets it on the given view,
 * closing the stream on every path.
 */
package com.ralvivex.grammar.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads images bundled in the assets folder into image views.
 */
public class ImageLoader {

    /**
     * Decodes the asset at path, such as "mark/a.png", and shows it in imageView. An asset that
     * cannot be read is logged and leaves the view as it was.
     */
    public static void loadAsset(Context context, String path, ImageView imageView) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            // If the bytes are not a decodable image, decodeStream returns null and the view is
            // cleared rather than left as it was.
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            Log.e("ImageLoader", "Cannot read asset " + path, e);
        } finally {
            // in stays null when open itself threw, so there is nothing to close then; a failure
            // while closing is ignored because the bitmap is already set.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
    }
}
