/*
 * Carries one shape's state between the code that fills it and the code that reads it. The path is
 * fixed when the object is made. The region and style exist from the start and are changed through
 * the objects their getters return, and every other value is set one at a time.
 */
package com.zentario.jmapandroidsdk.rendering_engine.drawables;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.zentario.jmapandroidsdk.styles.JStyle;

import java.util.HashMap;
import java.util.List;

/**
 * A shape of a map SVG as JMapParser reads it: its path and points, hit region, bounds, style,
 * class name, position, size and the data attributes (units, transform) under their names.
 */
public class JShapeDrawable {
    private Path path;
    private List<PointF> pathPoints;
    /**
     * Starts as an empty Region and has no setter, so whoever computes the hit area fills this
     * same instance through getPathRegion.
     */
    private Region pathRegion = new Region();
    private RectF bounds;
    /**
     * Each shape gets its own JStyle from the start; getStyle hands out that instance, so changes
     * made to the returned paint apply to this shape.
     */
    private JStyle style = new JStyle();
    private int id;
    private String className;
    private boolean closePath;
    private float x;
    private float y;
    private float width;
    private float height;
    /**
     * 255 is Paint's fully opaque alpha, and it stays so until setAlpha changes it.
     */
    private int alpha = 255;
    /**
     * getMetaData gives null for a name that was never set, and setting a name again replaces its
     * value.
     */
    private HashMap<String, Object> metaData = new HashMap<>();

    public JShapeDrawable(Path path) {
        this.path = path;
    }

    /**
     * The one-argument constructor leaves pathPoints null until setPathPoints is called; bounds
     * stays null in both until setBounds.
     */
    public JShapeDrawable(Path path, List<PointF> pathPoints) {
        this.path = path;
        this.pathPoints = pathPoints;
    }

    public Path getPath() {
        return path;
    }

    public List<PointF> getPathPoints() {
        return pathPoints;
    }

    public void setPathPoints(List<PointF> pathPoints) {
        this.pathPoints = pathPoints;
    }

    public Region getPathRegion() {
        return pathRegion;
    }

    public RectF getBounds() {
        return bounds;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public JStyle getStyle() {
        return style;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setClosePath(boolean closePath) {
        this.closePath = closePath;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public Object getMetaData(String key) {
        return metaData.get(key);
    }

    public void setMetaData(String key, Object value) {
        metaData.put(key, value);
    }
}
