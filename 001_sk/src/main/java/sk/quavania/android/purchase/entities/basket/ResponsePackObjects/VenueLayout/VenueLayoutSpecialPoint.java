package sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout;

/**
 * A text label drawn on the seat map at map coordinates, such as a row name beside its row.
 */
public class VenueLayoutSpecialPoint {

    private int x;
    private int y;
    private String name;

    public VenueLayoutSpecialPoint(int x, int y, String name) {
        this.x = x;
        this.y = y;
        this.name = name;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getName() {
        return name;
    }

}
