package com.zentario.jmapandroidsdk.components;

/**
 * A kind of path (stairs, elevator, ...) that a wayfinding edge's type id names, with its icon SVG.
 */
public class PathType extends LocatedModel {
    private String svg;

    // The icon SVG after JMapParser.updateStyleSvg has applied an icon style to it.
    private String styledSvg;

    public PathType() {
    }

    public PathType(int id, String svg) {
        this.id = id;
        this.svg = svg;
    }

    public String getSvg() {
        return svg;
    }

    public String getStyledSvg() {
        return styledSvg;
    }

    public void setStyledSvg(String styledSvg) {
        this.styledSvg = styledSvg;
    }
}
