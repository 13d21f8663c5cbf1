/*
 * Holds one snapshot of the shopping basket: totals, items, discounts, partner discounts,
 * reservation id, expired flag and chosen pay option, filled through setters by BasketBuilder. The
 * total combines itemsPrice with a fee derived from feesBasePrice and the pay option's service
 * charge, and the formatted strings append BasketController's currency symbol. The expiry time
 * counts back from lastChange, the moment this object was created, by the largest elapsed time any
 * item reports. Lookups scan basketItems in order, so that list must be set before any of them is
 * called.
 */
package sk.quavania.android.purchase.basket;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;

import sk.quavania.android.purchase.entities.Performance.PayOption;
import sk.quavania.android.purchase.entities.Performance.Sector;
import sk.quavania.android.purchase.entities.basket.Discount;
import sk.quavania.android.purchase.entities.basket.PartnerDiscount;
import sk.quavania.android.purchase.entities.basket.Seat;

public class Basket {

    /**
     * Sentinel meaning no reservation has been assigned; isReservationIdSet compares against the
     * same value.
     */
    public static final int RESERVATION_ID_UNKNOWN = Integer.MIN_VALUE;
    /**
     * Wall-clock time in milliseconds when this snapshot was constructed; getFirstItemInBasketTime
     * counts item ages back from it, so each rebuilt basket gets a fresh reference point.
     */
    private long lastChange = System.currentTimeMillis();

    private String pseudoUserGuid;
    private int reservationId;
    private ArrayList<BasketItem> basketItems;
    private ArrayList<Discount> discounts;
    private ArrayList<PartnerDiscount> partnerDiscounts;
    private int itemsCount;
    private float itemsPrice;
    private double feesBasePrice;
    private boolean expired;
    private PayOption payOption;

    /**
     * Protected: only this package and subclasses can create one, and BasketBuilder does so for
     * each server response.
     */
    protected Basket() {
    }

    public static int getReservationIdUnknown() {
        return RESERVATION_ID_UNKNOWN;
    }

    public String getPseudoUserGuid() {
        return pseudoUserGuid;
    }

    public void setPseudoUserGuid(String pseudoUserGuid) {
        this.pseudoUserGuid = pseudoUserGuid;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
    }

    public float getBasketItemsPrice() {
        return itemsPrice;
    }

    public void setBasketItemsPrice(float itemsPrice) {
        this.itemsPrice = itemsPrice;
    }

    public double getFeesBasePrice() {
        return feesBasePrice;
    }

    public void setFeesBasePrice(double feesBasePrice) {
        this.feesBasePrice = feesBasePrice;
    }

    /**
     * Treats the pay option's service charge as a percentage of feesBasePrice: a base of 40.0 with
     * a charge of 5 gives 40.0 * 0.05 = 2.0. With no pay option chosen, or a negative result, the
     * fee is 0.
     */
    public double getFees() {
        if (payOption == null) {
            return 0.0d;
        }
        double serviceChargePriceNormalized = payOption.getServiceChargePrice() / 100d;
        double fees = feesBasePrice * serviceChargePriceNormalized;

        if (fees >= 0) {
            return fees;
        } else {
            return 0.0d;
        }
    }

    public int getReservationId() {
        return reservationId;
    }

    public void setReservationId(int reservationId) {
        this.reservationId = reservationId;
    }

    public boolean isReservationIdSet() {
        return reservationId != Integer.MIN_VALUE;
    }

    public ArrayList<BasketItem> getBasketItems() {
        return basketItems;
    }

    public void setBasketItems(ArrayList<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }

    public ArrayList<Discount> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(ArrayList<Discount> discounts) {
        this.discounts = discounts;
    }

    public ArrayList<PartnerDiscount> getPartnerDiscounts() {
        return partnerDiscounts;
    }

    public void setPartnerDiscounts(ArrayList<PartnerDiscount> partnerDiscounts) {
        this.partnerDiscounts = partnerDiscounts;
    }

    public PayOption getPayOption() {
        return payOption;
    }

    public void setPayOption(PayOption payOption) {
        this.payOption = payOption;
    }

    /**
     * Matches on BasketItem.getId, the backend place id; returns null when no item matches.
     */
    @Nullable
    public BasketItem getBasketItemById(int basketItemId) {
        for (BasketItem basketItem : basketItems) {
            if (basketItem.getId() == basketItemId) {
                return basketItem;
            }
        }
        return null;
    }

    /**
     * Compares the seat's id with each item's venue seat id, which BasketItem reports as 0 for
     * items without a seat.
     */
    @Nullable
    public BasketItem getBasketItemBySeat(Seat seat) {
        for (BasketItem basketItem : basketItems) {
            if (basketItem.getVenueSeatId() == seat.getId()) {
                return basketItem;
            }
        }
        return null;
    }

    /**
     * True as soon as one item carries a resolved Discount; false for an empty basket.
     */
    public boolean hasAnyBasketItemActiveDiscount() {
        for (BasketItem basketItem : basketItems) {
            if (basketItem.getDiscount() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Partner discounts are detected by a non-null optional discount token on an item, not by its
     * partner discount id.
     */
    public boolean hasAnyBasketItemActivePartnerDiscount() {
        for (BasketItem basketItem : basketItems) {
            if (basketItem.getOptionalDiscountToken() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * A discount not tied to a price category applies to any item, so the first such discount
     * returns true at once; a price-category discount counts only when its category id equals the
     * item's. No discounts gives false.
     */
    public boolean hasBasketItemAvailableDiscounts(BasketItem basketItem) {
        for (Discount discount : discounts) {
            if (discount.isPriceCategoryDiscount()) {
                if (basketItem.getPriceCategory().getID() == discount.getIdPriceCategory()) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the partner discount's project id with each item's partner discount id.
     */
    public boolean isPartnerDiscountUsed(PartnerDiscount partnerDiscount) {
        int projectId = partnerDiscount.getProjectId();

        for (BasketItem basketItem : basketItems) {
            if (basketItem.getPartnerDiscountId() == projectId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search by project id; null when none matches.
     */
    public PartnerDiscount getPartnerDiscountByProjectId(int projectId) {
        for (PartnerDiscount partnerDiscount : partnerDiscounts) {
            if (partnerDiscount.getProjectId() == projectId) {
                return partnerDiscount;
            }
        }
        return null;
    }

    /**
     * itemsPrice is a float, widened to double before the fee is added.
     */
    public double getPriceTotal() {
        return itemsPrice + getFees();
    }

    /**
     * Two decimals via String.format with the default locale, so 12.5 becomes "12.50" or "12,50"
     * depending on locale, followed by a space and the currency symbol.
     */
    public String getPriceTotalFormatted() {
        return String.format("%.2f", getPriceTotal()) + " " + BasketController.getCurrency().getSymbol();
    }

    public String getFeesFormatted() {
        return String.format("%.2f", getFees()) + " " + BasketController.getCurrency().getSymbol();
    }

    /**
     * Null for an empty basket. Otherwise, if lastChange is T and the oldest item reports 120
     * seconds elapsed, validity is T - 120000 + 1080000 = T + 960000 ms.
     */
    public Date getValidity() {
        if (basketItems.isEmpty()) {
            return null;
        }

        // basket expires 18 minutes after the first item was added
        long maxTime = getFirstItemInBasketTime() + 1080000L;
        return new Date(maxTime);
    }

    /**
     * The item with the largest elapsed seconds is the one added first, so subtracting its age
     * from lastChange gives its insertion time in milliseconds; with no items this returns
     * lastChange.
     */
    private long getFirstItemInBasketTime() {
        long elapsedSeconds = 0;

        for (BasketItem basketItem : basketItems) {
            elapsedSeconds = Math.max(elapsedSeconds, basketItem.getSecondsElapsed());
        }

        return lastChange - elapsedSeconds * 1000;
    }


    /**
     * Returns all {@link BasketItem}s which are in chosen {@link Sector}
     */
    public ArrayList<BasketItem> getBasketItemsBySector(Sector sector) {
        // Returns a new list, so changing it does not alter basketItems; items are matched by
        // sector ID.
        ArrayList<BasketItem> basketItemsInSector = new ArrayList<>();

        for (BasketItem basketItem : basketItems) {
            if (basketItem.getSector().getID() == sector.getID()) {
                basketItemsInSector.add(basketItem);
            }
        }

        return basketItemsInSector;
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * Protected, so only package code such as BasketBuilder, which carries the flag over from the
     * previous basket, can change it.
     */
    protected void setExpired(boolean expired) {
        this.expired = expired;
    }


}
