/*
 * A venue layout is set with setVenueLayout, which marks a fit as pending; fit runs once the view
 * has a size and the content is not empty, and it sets minZoom and centres the content. Zoom,
 * translateX and translateY form one transform that three paths share. The touch detectors change
 * it on pan and pinch, onDraw applies it and then draws everything in map units, and a tap is
 * mapped back through it before onTap hit-tests seats, then SVG elements, then sector polygons.
 */
package sk.quavania.android.purchase.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGElements;

import java.util.ArrayList;
import java.util.List;

import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout.VenueLayoutSpecialPoint;

/**
 * Pan and zoom map of a venue in one of three layouts: an SVG drawing with the seats on top, a
 * bitmap with coloured and labelled sector polygons, or the seats alone with their row labels and
 * an optional stage. Map coordinates are SVG user units, bitmap pixels or seat coordinates; the
 * zoom is density-independent pixels per map unit. A tap reports what lies under it to the listener, topmost
 * first: a seat, a photo marker or sector of the SVG, a sector polygon of the bitmap.
 */
public class SeatSelectorView extends View {

    /**
     * Radius of a seat circle in map units; it also pads the fitted bounds and sets the tap
     * radius.
     */
    private static final float SEAT_RADIUS = 8f;
    /**
     * Below this zoom, seats are drawn as bare circles without their labels.
     */
    private static final float SEAT_LABEL_MIN_ZOOM = 1.2f;
    /**
     * Text size in map units of special-point labels and half the size of their bounding box;
     * sector labels use 1.5 times this.
     */
    private static final float LABEL_SIZE = 10f;
    /**
     * Stage size and its gap above the content, both in map units.
     */
    private static final float STAGE_HEIGHT = 30f;
    private static final float STAGE_GAP = 20f;
    /**
     * Upper zoom limit, unless twice minZoom is larger.
     */
    private static final float MAX_ZOOM = 10f;
    private static final int UNAVAILABLE_SEAT_COLOR = 0xFFBDBDBD;
    private static final int SELECTED_SEAT_RING_COLOR = 0xFF212121;
    private static final int STAGE_COLOR = 0xFF616161;
    private static final int SPECIAL_POINT_COLOR = 0xFF424242;

    /**
     * A seat on the map: its position in map coordinates, label, colour and state.
     */
    public interface SeatPoint {
        int getX();
        int getY();
        String getLabel();
        int getColor();
        boolean isSelected();
        boolean isAvailable();
    }

    /**
     * A sector of the bitmap layout: a polygon in bitmap pixels, its label and colour.
     */
    public interface SectorArea {
        int getId();
        ArrayList<Point> getPoints();
        String getLabel();
        int getColor();
    }

    /**
     * onTap ignores the booleans returned by the two sector-click methods. A hover call always
     * comes right before the matching click.
     */
    public interface SeatSelectorListener {
        boolean onSvgSectorClick(String id);
        boolean onBitmapSectorClick(int id);
        void onSeatClick(SeatPoint seatPoint);
        void onPhotoClick(String id);
        void onSeatHover(SeatPoint seatPoint);
        void onSectorHover(String id);
        void onPhotoHover(String id);
        void onHoverLost();
    }

    /**
     * What the view shows. SVG and bitmap may be null when they could not be loaded; the seats and
     * sector areas are then drawn alone.
     */
    public static class VenueLayout {
        /**
         * The outer view reads these fields directly. Each constructor fills one layout kind and
         * leaves the others null.
         */
        private SVG svgLayout;
        private Bitmap bitmapLayout;
        private List<? extends SectorArea> sectorAreas;
        private List<? extends SeatPoint> seats;
        private List<VenueLayoutSpecialPoint> specialPoints;
        private boolean photoAvailable;
        private boolean implicitStage;

        public VenueLayout(SVG svg, List<? extends SeatPoint> seats) {
            this.svgLayout = svg;
            this.seats = seats;
        }

        public VenueLayout(Bitmap bitmap, List<? extends SectorArea> sectorAreas) {
            this.bitmapLayout = bitmap;
            this.sectorAreas = sectorAreas;
        }

        public VenueLayout(List<? extends SeatPoint> seats, List<VenueLayoutSpecialPoint> specialPoints) {
            this.seats = seats;
            this.specialPoints = specialPoints;
        }

        /**
         * With photos available, SVG elements whose id starts with "_" are photo markers.
         */
        public void setPhotoAvailable(boolean photoAvailable) {
            // Call this before setVenueLayout if possible: onTap reads the flag on every tap.
            this.photoAvailable = photoAvailable;
        }

        /**
         * Draws a stage above the layout's content.
         */
        public void setImplicitStage(boolean implicitStage) {
            // Call this before setVenueLayout: fit reads the flag only once, so a stage added
            // later is drawn but may fall outside the fitted area.
            this.implicitStage = implicitStage;
        }

        public SVG getSvgLayout() {
            return svgLayout;
        }

        public Bitmap getBitmapLayout() {
            return bitmapLayout;
        }

        public List<? extends SeatPoint> getSeats() {
            return seats;
        }
    }

    private VenueLayout venueLayout;
    private SeatSelectorListener seatSelectorListener;
    private boolean viewOnly;
    /**
     * Set by setVenueLayout and cleared once fit succeeds, so later size changes do not undo the
     * user's pan and zoom.
     */
    private boolean fitPending;

    // view = map * zoom * density + translation
    private final float density;
    private float zoom = 1f;
    /**
     * Stays 0 until the first fit, so until then zoomAround clamps only to the upper limit.
     */
    private float minZoom = 0f;
    private float translateX;
    private float translateY;

    /**
     * One Paint shared by all draw methods; each sets its own style, colour and text size before
     * drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    public SeatSelectorView(Context context) {
        this(context, null);
    }

    public SeatSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // Centred alignment makes the x passed to drawText the middle of the label.
        paint.setTextAlign(Paint.Align.CENTER);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous position minus the current one, so subtracting it
                // moves the map with the finger.
                translateX -= distanceX;
                translateY -= distanceY;
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Inverts view = map * zoom * density + translation; e.g. tap x 300, translateX
                // 100, zoom 2, density 2 gives map x 50.
                onTap((e.getX() - translateX) / (zoom * density), (e.getY() - translateY) / (zoom * density));
                return true;
            }
        });

        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales around the pinch focus, so the map point under the fingers stays put.
                zoomAround(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setViewOnly(boolean viewOnly) {
        this.viewOnly = viewOnly;
    }

    public void setSeatSelectorListener(SeatSelectorListener seatSelectorListener) {
        this.seatSelectorListener = seatSelectorListener;
    }

    /**
     * Shows the layout fitted into the view.
     */
    public void setVenueLayout(VenueLayout venueLayout) {
        this.venueLayout = venueLayout;
        fitPending = true;
        fit();
        invalidate();
    }

    public VenueLayout getVenueLayout() {
        return venueLayout;
    }

    /**
     * Centres the map point in the view at the given zoom.
     */
    public void moveToAndZoom(PointF point, float zoom) {
        // The zoom is not clamped here, unlike in zoomAround.
        this.zoom = zoom;
        // E.g. width 400, point.x 50, zoom 2, density 2: translateX = 200 - 200 = 0.
        translateX = getWidth() / 2f - point.x * zoom * density;
        translateY = getHeight() / 2f - point.y * zoom * density;
        invalidate();
    }

    public float getCurrentZoom() {
        return zoom;
    }

    /**
     * Redraws after seats changed their state.
     */
    public void requestInvalidate() {
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Retries a fit left pending because setVenueLayout ran before the view had a size.
        fit();
    }

    private void fit() {
        RectF bounds = getContentBounds();
        if (!fitPending || getWidth() == 0 || getHeight() == 0 || bounds.isEmpty()) {
            return;
        }
        fitPending = false;
        // Adds one more seat radius of margin on each side; the seat bounds already include their
        // own radius.
        bounds.inset(-SEAT_RADIUS, -SEAT_RADIUS);
        // Largest zoom at which the whole content fits; e.g. a 1080x1920 view, 540x300 bounds and
        // density 3 give min(2, 6.4) / 3 ≈ 0.667.
        minZoom = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height()) / density;
        moveToAndZoom(new PointF(bounds.centerX(), bounds.centerY()), minZoom);
    }

    private void zoomAround(float newZoom, float focusX, float focusY) {
        // Clamps to [minZoom / 2, max(10, 2 * minZoom)]; with minZoom 0.667 that is [0.333, 10].
        newZoom = Math.max(minZoom / 2, Math.min(Math.max(MAX_ZOOM, minZoom * 2), newZoom));
        // Keeps the point under the focus fixed; e.g. focus 500, translateX 100, zoom 1 to 2 gives
        // translateX -300, and the map point (500 - t) / (zoom * density) is the same before and
        // after.
        translateX = focusX - (focusX - translateX) * newZoom / zoom;
        translateY = focusY - (focusY - translateY) * newZoom / zoom;
        zoom = newZoom;
        invalidate();
    }

    private RectF getLayoutBounds() {
        // RectF.union replaces an empty rectangle with the one passed in, so starting empty works.
        RectF bounds = new RectF();
        if (venueLayout == null) {
            return bounds;
        }
        if (venueLayout.svgLayout != null) {
            bounds.union(getSvgViewPort(venueLayout.svgLayout));
        }
        if (venueLayout.bitmapLayout != null) {
            bounds.union(0, 0, venueLayout.bitmapLayout.getWidth(), venueLayout.bitmapLayout.getHeight());
        }
        if (venueLayout.sectorAreas != null) {
            for (SectorArea sectorArea : venueLayout.sectorAreas) {
                for (Point point : sectorArea.getPoints()) {
                    // One unit around each vertex gives a non-empty box that union accepts.
                    bounds.union(point.x - 1, point.y - 1, point.x + 1, point.y + 1);
                }
            }
        }
        if (venueLayout.seats != null) {
            for (SeatPoint seat : venueLayout.seats) {
                bounds.union(seat.getX() - SEAT_RADIUS, seat.getY() - SEAT_RADIUS, seat.getX() + SEAT_RADIUS, seat.getY() + SEAT_RADIUS);
            }
        }
        if (venueLayout.specialPoints != null) {
            for (VenueLayoutSpecialPoint specialPoint : venueLayout.specialPoints) {
                bounds.union(specialPoint.getX() - LABEL_SIZE, specialPoint.getY() - LABEL_SIZE, specialPoint.getX() + LABEL_SIZE, specialPoint.getY() + LABEL_SIZE);
            }
        }
        return bounds;
    }

    private RectF getContentBounds() {
        RectF bounds = getLayoutBounds();
        // The stage is added only when there is content to place it above.
        if (venueLayout != null && venueLayout.implicitStage && !bounds.isEmpty()) {
            bounds.union(getStage(bounds));
        }
        return bounds;
    }

    private static RectF getStage(RectF content) {
        // The stage spans the middle half of the content width; for content 0..400 with top 0 it
        // is x 100..300, y -50..-30.
        float inset = content.width() / 4;
        return new RectF(content.left + inset, content.top - STAGE_GAP - STAGE_HEIGHT, content.right - inset, content.top - STAGE_GAP);
    }

    /**
     * The SVG is rendered into its own view box, so that one map unit is one SVG user unit.
     */
    private static RectF getSvgViewPort(SVG svg) {
        // Falls back to the document width and height when the SVG has no view box.
        RectF viewBox = svg.getDocumentViewBox();
        return viewBox != null ? viewBox : new RectF(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (venueLayout == null) {
            return;
        }
        canvas.save();
        canvas.translate(translateX, translateY);
        // From here on, all drawing is in map units.
        canvas.scale(zoom * density, zoom * density);

        // Uses the bounds without the stage, as getContentBounds does, so the drawn stage sits
        // where fit placed it.
        RectF layoutBounds = getLayoutBounds();
        if (venueLayout.implicitStage && !layoutBounds.isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(STAGE_COLOR);
            canvas.drawRect(getStage(layoutBounds), paint);
        }
        // Draw order is stage, SVG, bitmap, sectors, special points, seats; seats come last, on
        // top, as they are also hit-tested first.
        if (venueLayout.svgLayout != null) {
            venueLayout.svgLayout.renderToCanvas(canvas, getSvgViewPort(venueLayout.svgLayout));
        }
        if (venueLayout.bitmapLayout != null) {
            // The bitmap sits at the origin, one pixel per map unit.
            canvas.drawBitmap(venueLayout.bitmapLayout, 0, 0, null);
        }
        if (venueLayout.sectorAreas != null) {
            for (SectorArea sectorArea : venueLayout.sectorAreas) {
                drawSectorArea(canvas, sectorArea);
            }
        }
        if (venueLayout.specialPoints != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(SPECIAL_POINT_COLOR);
            paint.setTextSize(LABEL_SIZE);
            for (VenueLayoutSpecialPoint specialPoint : venueLayout.specialPoints) {
                // Shifting the baseline down by a third of the text size roughly centres the text
                // on the point.
                canvas.drawText(specialPoint.getName(), specialPoint.getX(), specialPoint.getY() + LABEL_SIZE / 3, paint);
            }
        }
        if (venueLayout.seats != null) {
            for (SeatPoint seat : venueLayout.seats) {
                drawSeat(canvas, seat);
            }
        }
        canvas.restore();
    }

    private void drawSectorArea(Canvas canvas, SectorArea sectorArea) {
        List<Point> points = sectorArea.getPoints();
        if (points == null || points.isEmpty()) {
            return;
        }
        Path path = new Path();
        float centerX = 0;
        float centerY = 0;
        for (Point point : points) {
            if (path.isEmpty()) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
            // The label goes at the average of the vertices, not the area centroid.
            centerX += point.x / (float) points.size();
            centerY += point.y / (float) points.size();
        }
        path.close();

        paint.setStyle(Paint.Style.FILL);
        // Keeps the RGB and sets the alpha to 0x99, about 60%, so the bitmap shows through.
        paint.setColor(sectorArea.getColor() & 0x00FFFFFF | 0x99000000);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        // 2 / zoom map units, after the canvas scale, is always 2 * density pixels on screen.
        paint.setStrokeWidth(2 / zoom);
        paint.setColor(sectorArea.getColor());
        canvas.drawPath(path, paint);
        if (sectorArea.getLabel() != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getTextColorOn(sectorArea.getColor()));
            paint.setTextSize(LABEL_SIZE * 1.5f);
            canvas.drawText(sectorArea.getLabel(), centerX, centerY + LABEL_SIZE / 2, paint);
        }
    }

    private void drawSeat(Canvas canvas, SeatPoint seat) {
        // A selected seat keeps its category colour even when it is not available.
        int color = seat.isAvailable() || seat.isSelected() ? seat.getColor() : UNAVAILABLE_SEAT_COLOR;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(seat.getX(), seat.getY(), SEAT_RADIUS, paint);
        if (seat.isSelected()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(SEAT_RADIUS / 3);
            paint.setColor(SELECTED_SEAT_RING_COLOR);
            // Radius 8 - 8/6 ≈ 6.67 with width 8/3 ≈ 2.67 puts the ring between about 5.33 and 8,
            // so it ends at the circle's edge.
            canvas.drawCircle(seat.getX(), seat.getY(), SEAT_RADIUS - SEAT_RADIUS / 6, paint);
        }
        if (zoom >= SEAT_LABEL_MIN_ZOOM && seat.getLabel() != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getTextColorOn(color));
            paint.setTextSize(SEAT_RADIUS);
            canvas.drawText(seat.getLabel(), seat.getX(), seat.getY() + SEAT_RADIUS / 3, paint);
        }
    }

    private static int getTextColorOn(int color) {
        // Weighted brightness on a 0 to 255 scale, with green counting most; e.g. yellow 0xFFFF00
        // gives 225, so black text.
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness > 150 ? Color.BLACK : Color.WHITE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Every touch is consumed and fed to both detectors.
        return true;
    }

    /**
     * Reports the topmost thing at the map point: hover first, then the click. Seats are not
     * clicked on a view-only map.
     */
    private void onTap(float x, float y) {
        if (venueLayout == null || seatSelectorListener == null) {
            return;
        }
        // Seats are checked before any SVG element or polygon under them.
        SeatPoint seat = findSeat(x, y);
        if (seat != null) {
            seatSelectorListener.onSeatHover(seat);
            if (!viewOnly) {
                seatSelectorListener.onSeatClick(seat);
            }
            return;
        }
        if (venueLayout.svgLayout != null) {
            String id = SVGElements.getElementIdAt(venueLayout.svgLayout, x, y);
            // When photos are off, a "_" id is neither a photo nor a sector, and the tap falls
            // through to the bitmap polygons.
            if (id != null && id.startsWith("_")) {
                if (venueLayout.photoAvailable) {
                    seatSelectorListener.onPhotoHover(id);
                    seatSelectorListener.onPhotoClick(id);
                    return;
                }
            } else if (id != null) {
                seatSelectorListener.onSectorHover(id);
                seatSelectorListener.onSvgSectorClick(id);
                return;
            }
        }
        if (venueLayout.sectorAreas != null) {
            // Searches from the end, because later polygons are drawn on top.
            for (int i = venueLayout.sectorAreas.size() - 1; i >= 0; i--) {
                SectorArea sectorArea = venueLayout.sectorAreas.get(i);
                if (sectorArea.getPoints() != null && isInPolygon(sectorArea.getPoints(), x, y)) {
                    seatSelectorListener.onBitmapSectorClick(sectorArea.getId());
                    return;
                }
            }
        }
        // Reached when nothing was hit.
        seatSelectorListener.onHoverLost();
    }

    private SeatPoint findSeat(float x, float y) {
        if (venueLayout.seats == null) {
            return null;
        }
        SeatPoint nearest = null;
        // a finger is wider than a seat: half a seat more is still that seat
        float nearestDistance = SEAT_RADIUS * 1.5f;
        for (SeatPoint seat : venueLayout.seats) {
            float distance = (float) Math.hypot(seat.getX() - x, seat.getY() - y);
            // With <=, the later of two equally near seats wins, the one drawn on top; the
            // starting limit is 12 map units.
            if (distance <= nearestDistance) {
                nearest = seat;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Even-odd rule: a ray from the point crosses the polygon's edges an odd number of times when
     * the point lies inside.
     */
    private static boolean isInPolygon(List<Point> points, float x, float y) {
        boolean inside = false;
        // j trails i, so each pass tests the edge from j to i, and the first pass tests the
        // closing edge from the last vertex to the first.
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            Point a = points.get(i);
            Point b = points.get(j);
            // The first test keeps only edges that straddle the ray's y, which also rules out b.y
            // == a.y and so a division by zero; the second compares x with the crossing point.
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (float) (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
