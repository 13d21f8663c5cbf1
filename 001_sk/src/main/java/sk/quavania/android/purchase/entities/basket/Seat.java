package sk.quavania.android.purchase.entities.basket;

import sk.quavania.android.purchase.ui.SeatSelectorView;

/**
 * A numbered seat on the seat map, built from the venue layout: its position, row and label, the
 * colour of its price category, and whether it is free and whether it is in the basket.
 */
public class Seat implements SeatSelectorView.SeatPoint {

    private int id;
    private int x;
    private int y;
    private String row;
    private String label;
    private int color;
    private boolean available;
    private boolean selected;

    public Seat(int id, int x, int y, String row, String label, int color, boolean available) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.row = row;
        this.label = label;
        this.color = color;
        this.available = available;
    }

    public int getId() {
        return id;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getRow() {
        return row;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
