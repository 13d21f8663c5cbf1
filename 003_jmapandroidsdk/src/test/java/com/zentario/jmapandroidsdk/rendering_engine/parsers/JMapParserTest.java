/*
 * Checks what the parser leaves in parser.parsedMap after a parse: the order and ids of groups,
 * class styles read from the embedded CSS, and each shape kind's bounds, stroke, miter, data-unit
 * and path points. It also checks the CSS that updateStyleSvg writes for an icon. Each test builds
 * its own parser and reads drawables by their position, so the order of elements in the documents
 * matters. Robolectric supplies working RectF and PointF, so equality compares coordinates.
 */
package com.zentario.jmapandroidsdk.rendering_engine.parsers;

import android.graphics.PointF;
import android.graphics.RectF;

import com.zentario.jmapandroidsdk.components.Amenity;
import com.zentario.jmapandroidsdk.components.PathType;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.JShapeDrawable;
import com.zentario.jmapandroidsdk.styles.JIconStyle;
import com.zentario.jmapandroidsdk.styles.JStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JMapParserTest {
    /**
     * Has no viewBox; the foreground fill and stroke are both #333333, and the background stroke
     * width carries a px unit.
     */
    private static final String ICON = "<svg><style>\n"
            + ".background{fill:#FFFFFF;stroke:#000000;stroke-width:1px;}\n"
            + ".middleground{fill:#CCCCCC;}\n"
            + ".foreground{fill:#333333;stroke:#333333;}\n"
            + "</style><circle class=\"background\" cx=\"12\" cy=\"12\" r=\"11\"/>"
            + "<g><rect class=\"middleground\" x=\"6\" y=\"6\" width=\"12\" height=\"12\"/>"
            + "<path class=\"foreground\" d=\"M9,9 L15,9 L12,15 Z\"/></g></svg>";

    /**
     * Both indexes follow document order. An index beyond the parsed count throws.
     */
    private static RectF bounds(JMapParser parser, int group, int drawable) {
        return parser.parsedMap.groups.get(group).drawables.get(drawable).getBounds();
    }

    @Test
    public void parseMapGivesGroupsInDocumentOrderWithStyledDrawables() throws Exception {
        JMapParser parser = new JMapParser();
        parser.parseMap("<svg><style>\n"
                + ".wall{fill:#FF0000;stroke:#00FF00;stroke-width:2;stroke-miterlimit:10;}\n"
                + ".route{fill:none;stroke:#0000FF;stroke-width:4;}\n</style>"
                + "<g id=\"a\"><rect class=\"wall\" x=\"10\" y=\"20\" width=\"30\" height=\"40\" data-unit=\"5,6\"/>"
                + "<path class=\"wall\" d=\"M0,0 L100,0 L100,50 Z\"/>"
                + "<polygon points=\"0,0 50,0 50,50\"/></g>"
                + "<g id=\"b\"><circle cx=\"10\" cy=\"10\" r=\"5\"/><ellipse cx=\"10\" cy=\"10\" rx=\"8\" ry=\"4\"/>"
                + "<rect width=\"10\" height=\"10\" transform=\"matrix(2 0 0 1 100 50)\"/></g>"
                + "<g id=\"c\"><polyline class=\"route\" points=\"0,0 10,0 10,30\"/>"
                + "<line class=\"route\" x1=\"0\" y1=\"5\" x2=\"60\" y2=\"5\"/>"
                + "<path d=\"M400,300 L460,300 L460,340 L400,340 Z\"/></g></svg>");

        List<JMapParser.Group> groups = parser.parsedMap.groups;
        // There are three groups, in the order their g elements appear.
        assertEquals(3, groups.size());
        assertEquals("a", groups.get(0).id);
        assertEquals("b", groups.get(1).id);
        assertEquals("c", groups.get(2).id);
        // The CSS rule is kept by class name without its dot, and the miter limit is held as a
        // whole number.
        assertEquals(10, parser.parsedMap.styles.get("wall").strokeMiterLimit);

        JShapeDrawable rect = groups.get(0).drawables.get(0);
        assertEquals("wall", rect.getClassName());
        // x 10 and width 30 give right 40; y 20 and height 40 give bottom 60.
        assertEquals(new RectF(10, 20, 40, 60), rect.getBounds());
        // #FF0000 gains a full alpha byte.
        assertEquals(0xFFFF0000, rect.getStyle().getColor());
        assertEquals(0xFF00FF00, rect.getStyle().getStrokeColor());
        assertEquals(2f, rect.getStyle().getStrokeWidth(), 0f);
        assertEquals(10f, rect.getStyle().getStrokeMiter(), 0f);
        // "5,6" splits on the comma into Integer[]{5, 6}.
        assertArrayEquals(new Integer[]{5, 6}, (Integer[]) rect.getMetaData("data-unit"));
        assertEquals(new RectF(0, 0, 100, 50), bounds(parser, 0, 1));
        // Bounds are those of the pixels whose centres lie inside the shape, a polyline's taken as closed: a
        // slanted edge leaves out the pixels at its ends.
        assertEquals(new RectF(1, 0, 50, 49), bounds(parser, 0, 2));

        // Centre 10,10 and radius 5 give 5 to 15 on both axes.
        assertEquals(new RectF(5, 5, 15, 15), bounds(parser, 1, 0));
        // rx 8 spans 2 to 18, and ry 4 spans 6 to 14.
        assertEquals(new RectF(2, 6, 18, 14), bounds(parser, 1, 1));
        JShapeDrawable moved = groups.get(1).drawables.get(2);
        // matrix(2 0 0 1 100 50) doubles x and shifts by 100,50. So 0..10 becomes 100..120 across
        // and 50..60 down.
        assertEquals(new RectF(100, 50, 120, 60), moved.getBounds());
        // The third outline point is the corner 10,10 after the transform, so stored points are
        // already moved.
        assertEquals(new PointF(120, 60), moved.getPathPoints().get(2));

        // By the rule stated above, the closing edge from 10,30 back to 0,0 is slanted, so the
        // bottom stops at 29. The line that follows gets width 4 from .route, and y 5 ± 2 gives 3
        // to 7.
        assertEquals(new RectF(0, 0, 10, 29), bounds(parser, 2, 0));
        // A line's bounds grow by half its stroke width across it.
        assertEquals(new RectF(0, 3, 60, 7), bounds(parser, 2, 1));
        // A path's points are spread evenly along its outline, about 25 apart.
        assertEquals(Arrays.asList(new PointF(400, 300), new PointF(425, 300), new PointF(450, 300), new PointF(460, 315),
                new PointF(460, 340), new PointF(435, 340), new PointF(410, 340), new PointF(400, 325)),
                groups.get(2).drawables.get(2).getPathPoints());
    }

    /**
     * The parse runs on another thread with a ten-second limit, so a parse that hangs fails the
     * test instead of blocking it.
     */
    @Test
    public void parseMapGoesOnPastNestedAndUnreadableGroupsAndADecimalMiterLimit() throws Exception {
        final JMapParser parser = new JMapParser();
        // Group a's part ends where group b starts, inside a link; group c's sizes carry units.
        Executors.newSingleThreadExecutor().submit(() -> {
            parser.parseMap("<svg><style>\n.wall{fill:#FF0000;stroke:#00FF00;stroke-miterlimit:4.0;}\n</style>"
                    + "<g id=\"a\"><g><a href=\"#b\"><g id=\"b\"><rect class=\"wall\" width=\"10\" height=\"10\"/></g></a></g></g>"
                    + "<g id=\"c\"><rect width=\"10px\" height=\"10px\"/></g></svg>");
            // Returning null makes the lambda a Callable. get then rethrows any parse exception
            // wrapped in ExecutionException.
            return null;
        }).get(10, TimeUnit.SECONDS);

        // Group c with px sizes is not checked here; the parse only has to finish without
        // throwing.
        List<JMapParser.Group> groups = parser.parsedMap.groups;
        assertEquals("a", groups.get(0).id);
        assertEquals("b", groups.get(1).id);
        // stroke-miterlimit:4.0 is read as 4.
        assertEquals(4f, groups.get(1).drawables.get(0).getStyle().getStrokeMiter(), 0f);
    }

    @Test
    public void parseIconGivesGroupWithTheId() throws Exception {
        JMapParser parser = new JMapParser();
        parser.parseIcon(ICON, 8);

        JMapParser.Group group = parser.parsedMap.groups.get(0);
        assertEquals("8", group.id);
        // The circle, the nested rect and the path all land in one group; the inner g adds none of
        // its own.
        assertEquals(3, group.drawables.size());
        assertEquals("middleground", group.drawables.get(1).getClassName());
        // The points 9,9, 15,9 and 12,15 span 9 to 15 on each axis.
        assertEquals(new RectF(9, 9, 15, 15), group.drawables.get(2).getBounds());
        // The fill comes from the .foreground rule.
        assertEquals(0xFF333333, group.drawables.get(2).getStyle().getColor());
    }

    @Test
    public void updateStyleSvgReplacesIconColours() {
        JStyle foreground = new JStyle();
        foreground.setColor(0xFFFFFFFF);
        foreground.setStrokeColor(0xFF0050A0);
        JStyle background = new JStyle();
        background.setColor(0xFF0050A0);
        JIconStyle style = new JIconStyle(foreground, null, background);
        Amenity amenity = new Amenity(1, ICON);
        // Both component types go through the same restyle and end with identical styled CSS.
        PathType pathType = new PathType(2, ICON);

        new JMapParser().updateStyleSvg(amenity, style);
        new JMapParser().updateStyleSvg(pathType, style);

        String svg = amenity.getStyledSvg();
        // Fill and stroke are replaced. stroke-width:1.0 is added though the source rule had none,
        // the style's width printed as a float.
        assertTrue(svg, svg.contains(".foreground{fill:#FFFFFF;stroke:#0050A0;stroke-width:1.0;}"));
        // A null middleground style leaves this rule unchanged.
        assertTrue(svg, svg.contains(".middleground{fill:#CCCCCC;}"));
        // Only the fill is replaced, since no stroke colour was set; the existing 1px width is
        // rewritten as 1.
        assertTrue(svg, svg.contains(".background{fill:#0050A0;stroke:#000000;stroke-width:1;}"));
        assertEquals(svg, pathType.getStyledSvg());
    }
}
