/*
 * Checks how SeatSelectorView turns taps into listener callbacks on three kinds of venue layout:
 * seat points, a bitmap with polygon sector areas, and an SVG. The view is sized to 400 by 300,
 * and tapAt centres a map point at double zoom and taps the view's centre, 200 by 150. So the map
 * point passed to tapAt is the one under the finger. The listener logs each click callback as a
 * string in calls, so each case compares the exact order of events. onHoverLost is logged as
 * "nothing", which marks a tap that hit no target.
 */
package sk.quavania.android.purchase.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.caverock.androidsvg.SVG;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sk.quavania.android.purchase.entities.basket.Seat;

@RunWith(RobolectricTestRunner.class)
public class SeatSelectorViewTest {

    private SeatSelectorView view;
    /**
     * Log of click callbacks in call order; hover callbacks other than onHoverLost are not logged.
     */
    private final List<String> calls = new ArrayList<String>();
    /**
     * The seat points passed to onSeatClick, so a case can check which seat object was hit.
     */
    private final List<Object> clicked = new ArrayList<Object>();

    @Before
    public void setUp() {
        view = new SeatSelectorView(RuntimeEnvironment.getApplication());
        // A fixed, exactly measured size puts the view's centre at 200, 150, the point tapAt
        // always touches.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        view.setSeatSelectorListener(new SeatSelectorView.SeatSelectorListener() {
            @Override
            public boolean onSvgSectorClick(String id) {
                calls.add("svgSector " + id);
                return false;
            }

            @Override
            public boolean onBitmapSectorClick(int id) {
                calls.add("bitmapSector " + id);
                return true;
            }

            @Override
            public void onSeatClick(SeatSelectorView.SeatPoint seatPoint) {
                calls.add("seat");
                clicked.add(seatPoint);
            }

            @Override
            public void onPhotoClick(String id) {
                calls.add("photo " + id);
            }

            @Override
            public void onSeatHover(SeatSelectorView.SeatPoint seatPoint) {
            }

            @Override
            public void onSectorHover(String id) {
            }

            @Override
            public void onPhotoHover(String id) {
            }

            @Override
            public void onHoverLost() {
                calls.add("nothing");
            }
        });
    }

    /** Centres the map point in the view, draws the view (which lays the SVG's shapes out) and taps the centre. */
    private void tapAt(float mapX, float mapY) {
        view.moveToAndZoom(new PointF(mapX, mapY), 2f);
        // Drawing once before the tap is needed so the SVG's shapes have been laid out when the
        // tap is hit-tested.
        view.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        long time = SystemClock.uptimeMillis();
        // A down and an up at the same spot, 50 ms apart, make a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 200, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 200, 150, 0));
    }

    @Test
    public void tapOnSeatClicksThatSeatUnlessViewOnly() {
        Seat first = new Seat(1, 100, 100, "1", "1", Color.RED, true);
        Seat second = new Seat(2, 120, 100, "1", "2", Color.RED, true);
        view.setVenueLayout(new SeatSelectorView.VenueLayout(new ArrayList<Seat>(Arrays.asList(first, second)), null));

        // 121, 102 is 1 unit in x from the second seat at 120 but 21 from the first at 100, so the
        // tap must report the second seat.
        tapAt(121, 102);
        assertEquals(Arrays.asList("seat"), calls);
        assertSame(second, clicked.get(0));

        // 160, 100 lies 40 units beyond the nearest seat, so no seat is hit and only onHoverLost
        // is reported.
        tapAt(160, 100);
        assertEquals("nothing", calls.get(1));

        calls.clear();
        // In view-only mode a tap right on a seat produces no callback at all, not even
        // onHoverLost.
        view.setViewOnly(true);
        tapAt(100, 100);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void tapInsideBitmapSectorPolygonClicksItsId() {
        // a triangle: (150, 20) lies inside its bounding box but outside the triangle
        TestSectorArea triangle = new TestSectorArea(7, new Point(0, 0), new Point(200, 0), new Point(0, 200));
        view.setVenueLayout(new SeatSelectorView.VenueLayout(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), Arrays.asList(triangle)));

        // 40, 60 gives 40 + 60 = 100, which is not above 200, so it lies inside the triangle under
        // its hypotenuse x + y = 200. 150, 120 gives 270, outside the triangle but still inside
        // its 200 by 200 bounding box, so it reports nothing.
        tapAt(40, 60);
        tapAt(150, 120);
        assertEquals(Arrays.asList("bitmapSector 7", "nothing"), calls);
    }

    @Test
    public void tapInsideSvgElementReportsItsId() throws Exception {
        // The Stalls rect is shifted by translate(100,50), so it covers x 100 to 180 and y 50 to
        // 90. The circle in group _12 is centred at 250, 150 with radius 10. The full-size
        // background rect has no id.
        SVG svg = SVG.getFromString("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"300\" height=\"200\" viewBox=\"0 0 300 200\">"
                + "<rect width=\"300\" height=\"200\" fill=\"#FAFAFA\"/>"
                + "<g transform=\"translate(100,50)\"><rect id=\"Stalls\" x=\"0\" y=\"0\" width=\"80\" height=\"40\" fill=\"#ECEFF1\"/></g>"
                + "<g id=\"_12\"><circle cx=\"250\" cy=\"150\" r=\"10\" fill=\"#000000\"/></g>"
                + "</svg>");
        SeatSelectorView.VenueLayout venueLayout = new SeatSelectorView.VenueLayout(svg, new ArrayList<Seat>());
        view.setVenueLayout(venueLayout);

        // 140, 70 hits Stalls only if the group's translation is applied. 50, 70 hits just the
        // background, which has no id, so it reports nothing. The circle reports nothing until
        // photos are marked available, and then the same tap reports photo _12.
        tapAt(140, 70);
        tapAt(50, 70);
        tapAt(250, 150);
        venueLayout.setPhotoAvailable(true);
        tapAt(250, 150);
        assertEquals(Arrays.asList("svgSector Stalls", "nothing", "nothing", "photo _12"), calls);
    }

    /**
     * Sector area with a fixed label and colour; the given points are copied into a new list and
     * returned as the polygon.
     */
    private static class TestSectorArea implements SeatSelectorView.SectorArea {
        private final int id;
        private final ArrayList<Point> points;

        TestSectorArea(int id, Point... points) {
            this.id = id;
            this.points = new ArrayList<Point>(Arrays.asList(points));
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public ArrayList<Point> getPoints() {
            return points;
        }

        @Override
        public String getLabel() {
            return "A";
        }

        @Override
        public int getColor() {
            return Color.BLUE;
        }
    }
}
