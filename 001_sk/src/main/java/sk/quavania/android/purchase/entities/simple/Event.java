package sk.quavania.android.purchase.entities.simple;

import java.util.Date;

/**
 * One row of the event list, built from a performance. Its id is the performance id. A status is
 * set only when the performance cannot be bought here, so a null status means on sale.
 */
public class Event {

    private int id;
    private String name;
    private String imageUrl;
    private String dateFormatted;
    private Date date;
    private String placeFormatted;
    private String status;
    private Venue venue;

    public Event() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDateFormatted() {
        return dateFormatted;
    }

    public void setDateFormatted(String dateFormatted) {
        this.dateFormatted = dateFormatted;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getPlaceFormatted() {
        return placeFormatted;
    }

    public void setPlaceFormatted(String placeFormatted) {
        this.placeFormatted = placeFormatted;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Venue getVenue() {
        return venue;
    }

    public void setVenue(Venue venue) {
        this.venue = venue;
    }

    /**
     * True exactly when no status was set: the status text is what tells why it cannot be bought.
     */
    public boolean isPurchaseAvailable() {
        return status == null;
    }
}
