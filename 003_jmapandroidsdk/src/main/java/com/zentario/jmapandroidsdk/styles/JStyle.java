package com.zentario.jmapandroidsdk.styles;

import android.graphics.Paint;

/**
 * The paint of a map shape: Paint's fill colour, stroke width, join and miter, plus a stroke colour.
 */
public class JStyle extends Paint {
    private int strokeColor;

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }
}
