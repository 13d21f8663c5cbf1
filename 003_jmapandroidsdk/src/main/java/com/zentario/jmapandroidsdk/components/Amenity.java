package com.zentario.jmapandroidsdk.components;

/**
 * A venue amenity (toilets, exits, ...) with its icon SVG.
 */
public class Amenity extends LocatedModel {
    private String svg;

    // The icon SVG after JMapParser.updateStyleSvg has applied an icon style to it.
    private String styledSvg;

    public Amenity() {
    }

    public Amenity(int id, String svg) {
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
