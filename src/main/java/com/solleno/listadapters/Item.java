/*
 * Shared record for one image URL: target views, list position, decoded bitmap and disk path,
 * written by the UI thread and pool threads.
 */
package com.solleno.listadapters;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

class Item {
    public int position;
    public ImageView imageView;
    public String pathOnSDCard;
    public String url;
    public ProgressBar progressBar;
    public Bitmap bitmap;

    public Item(String url) {
        this.url = url;
    }


}
