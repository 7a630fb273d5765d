/*
 * Gesture listener that keeps the tapped image view and the main image view it was built with; any
 * gesture callback it does not declare keeps the SimpleOnGestureListener default.
 */
package com.solleno.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
    public MyGestureDetector(Context context, ImageView ivTapped,ImageView mainImagine) {
        this.ivTapped = ivTapped;
        this.mainImage = mainImagine;
    }
    public boolean setOnDoubleTapListener(MotionEvent e){
        return true;
    }
    ImageView mainImage;
    ImageView ivTapped;
}
