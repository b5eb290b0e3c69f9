/*
 * Stand-in for com.youth.banner.loader.SimpleImageloader (from a fork of the Banner library, not
 * served by any registry; own-written): puts one banner image into an ImageView. An image is a
 * drawable resource id, a Bitmap, a Drawable, or a String/Uri naming a file or content URI.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public class SimpleImageloader {

    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    public void displayImage(Context context, Object path, ImageView imageView) {
        if (path instanceof Integer) {
            imageView.setImageResource((Integer) path);
        } else if (path instanceof Bitmap) {
            imageView.setImageBitmap((Bitmap) path);
        } else if (path instanceof Drawable) {
            imageView.setImageDrawable((Drawable) path);
        } else if (path instanceof Uri) {
            imageView.setImageURI((Uri) path);
        } else if (path != null) {
            String text = path.toString();
            imageView.setImageURI(text.startsWith("/") ? Uri.fromFile(new java.io.File(text)) : Uri.parse(text));
        }
    }
}
