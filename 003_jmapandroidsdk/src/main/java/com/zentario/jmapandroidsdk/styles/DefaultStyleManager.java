package com.zentario.jmapandroidsdk.styles;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the style that each parsed shape drawable got from the map's CSS, by drawable id. The
 * parser fills it from several threads.
 */
public class DefaultStyleManager {
    private static final DefaultStyleManager INSTANCE = new DefaultStyleManager();

    private ConcurrentHashMap<Integer, JStyle> shapeDrawableDefaultStyles = new ConcurrentHashMap<>();

    public static DefaultStyleManager getInstance() {
        return INSTANCE;
    }

    public void setShapeDrawableDefaultStyle(int drawableId, JStyle style) {
        shapeDrawableDefaultStyles.put(drawableId, style);
    }
}
