package com.apps.banner.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class BannerGallery extends Gallery {

    public BannerGallery(Context context) {
        this(context, null);
    }

    public BannerGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * True when the finger ended to the right of where it started.
     */
    private boolean isFlingForward(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    // moves one item per fling. A d-pad key press would not: it scrolls only to a neighbour that
    // is laid out, and an item as wide as the gallery leaves none.
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Velocity is ignored. A rightward fling selects the previous item and any other fling
        // selects the next. Returning true marks the fling as handled.
        if (isFlingForward(e1, e2)) {
            setSelection(getSelectedItemPosition() - 1);
        } else {
            setSelection(getSelectedItemPosition() + 1);
        }

        return true;
    }

}
