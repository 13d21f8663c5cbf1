/*
 * Walks the map parser through a floor map, an icon and an icon restyle, printing results instead
 * of asserting them. A fresh JMapParser is used for each job, and its parsedMap is read only after
 * the parse call returns. print lists, for each group, each drawable's class, bounds, ARGB fill
 * and stroke, stroke width, data-unit list, and whether it was transformed. The restyle writes its
 * CSS onto the Amenity, which is read back through getStyledSvg.
 */
package com.zentario.jmapandroidsdk.rendering_engine.parsers;

import com.zentario.jmapandroidsdk.components.Amenity;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.JShapeDrawable;
import com.zentario.jmapandroidsdk.styles.JIconStyle;
import com.zentario.jmapandroidsdk.styles.JStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The caller's part of the map parser: parses a small floor map and an icon, restyles an amenity
 * icon, and prints groups, drawables, bounds and the restyled CSS.
 */
@RunWith(RobolectricTestRunner.class)
public class JMapParserExample {
    /**
     * Uses each shape kind the parser handles: rect, path, polygon, circle, ellipse, polyline and
     * line. One rect is moved by a matrix transform and one polygon carries a two-number data-unit
     * list.
     */
    private static final String MAP = "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 400 300\">"
            + "<style type=\"text/css\">\n"
            + ".wall{fill:#404040;stroke:#000000;stroke-width:2;stroke-miterlimit:10;}\n"
            + ".unit{fill:#A0C8F0;stroke:#3060A0;stroke-width:1;stroke-linejoin:round;}\n"
            + ".path{fill:none;stroke:#FF8000;stroke-width:4;}\n"
            + "</style>"
            + "<g id=\"Walls\"><rect class=\"wall\" x=\"0\" y=\"0\" width=\"400\" height=\"10\"/>"
            + "<path class=\"wall\" d=\"M0,10 L0,300 L10,300 L10,10 Z\"/></g>"
            + "<g id=\"Units\"><polygon class=\"unit\" data-unit=\"5,6\" points=\"20,20 120,20 120,100 20,100\"/>"
            + "<rect class=\"unit\" data-unit=\"7\" width=\"50\" height=\"40\" transform=\"matrix(1 0 0 1 200 150)\"/>"
            + "<circle class=\"unit\" cx=\"300\" cy=\"60\" r=\"20\"/><ellipse class=\"unit\" cx=\"60\" cy=\"200\" rx=\"30\" ry=\"15\"/></g>"
            + "<g id=\"Paths\"><polyline class=\"path\" points=\"20,150 100,150 100,250\"/>"
            + "<line class=\"path\" x1=\"150\" y1=\"20\" x2=\"150\" y2=\"120\"/></g>"
            + "</svg>";

    /**
     * The three class names are the ones updateStyleSvg matches against the foreground,
     * middleground and background styles.
     */
    private static final String ICON = "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 24 24\">"
            + "<style type=\"text/css\">\n"
            + ".background{fill:#FFFFFF;stroke:#000000;stroke-width:1px;}\n"
            + ".middleground{fill:#CCCCCC;}\n"
            + ".foreground{fill:#333333;stroke:#111111;}\n"
            + "</style>"
            + "<circle class=\"background\" cx=\"12\" cy=\"12\" r=\"11\"/>"
            + "<g><rect class=\"middleground\" x=\"6\" y=\"6\" width=\"12\" height=\"12\"/>"
            + "<path class=\"foreground\" d=\"M9,9 L15,9 L12,15 Z\"/></g>"
            + "</svg>";

    @Test
    public void run() throws Exception {
        JMapParser parser = new JMapParser();
        parser.parseMap(MAP);
        System.out.println("map styles: " + parser.parsedMap.styles.keySet());
        print(parser);

        JMapParser iconParser = new JMapParser();
        // All icon shapes go into one group whose id is the given number, here "8".
        iconParser.parseIcon(ICON, 8);
        print(iconParser);

        JStyle foreground = new JStyle();
        // Colours are ARGB ints; the restyled CSS writes 0xFF0050A0 as #0050A0.
        foreground.setColor(0xFFFFFFFF);
        foreground.setStrokeColor(0xFF0050A0);
        JStyle background = new JStyle();
        background.setColor(0xFF0050A0);
        background.setStrokeColor(0xFFFFFFFF);
        background.setStrokeWidth(2);
        Amenity amenity = new Amenity(8, ICON);
        // The arguments are foreground, middleground and background. A null middleground leaves
        // the .middleground rule as it was.
        new JMapParser().updateStyleSvg(amenity, new JIconStyle(foreground, null, background));
        System.out.println("restyled amenity " + amenity.getId() + ":\n" + amenity.getStyledSvg());
    }

    private static void print(JMapParser parser) {
        for (JMapParser.Group group : parser.parsedMap.groups) {
            System.out.println("group " + group.id + ": " + group.drawables.size() + " drawables");
            for (JShapeDrawable drawable : group.drawables) {
                // Holds an Integer[] for shapes with a data-unit attribute and is null otherwise,
                // as for the circle.
                Object units = drawable.getMetaData("data-unit");
                // %08X keeps the alpha byte, so #404040 prints as FF404040.
                System.out.println("  " + drawable.getClassName() + " bounds " + drawable.getBounds().toShortString()
                        + String.format(" fill #%08X stroke #%08X width %s", drawable.getStyle().getColor(),
                        drawable.getStyle().getStrokeColor(), drawable.getStyle().getStrokeWidth())
                        + (units == null ? "" : " units " + Arrays.toString((Integer[]) units))
                        + (drawable.getMetaData("transform") == null ? "" : " transformed"));
            }
        }
    }
}
