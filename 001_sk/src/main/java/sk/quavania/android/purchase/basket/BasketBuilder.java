/*
 * Turns server basket responses into new Basket objects while carrying over client-side state from
 * the previous basket. Each public overload unwraps the BasketResponse from its response type and
 * passes it to the private build, which copies totals and lists, then takes the reservation id,
 * expired flag and pay option from oldBasket. Building items has a side effect on
 * BasketController's shared seat selection: every selected seat is deselected and the list
 * cleared, then the seats named in the response that BasketController can resolve are selected
 * again.
 */
package sk.quavania.android.purchase.basket;

import java.util.ArrayList;

import sk.quavania.android.purchase.entities.Performance.PriceCategory;
import sk.quavania.android.purchase.entities.Performance.Sector;
import sk.quavania.android.purchase.entities.basket.BasketItemBackend;
import sk.quavania.android.purchase.entities.basket.Discount;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.AddSeatResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.BasketResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.PartnerDiscountResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.RemoveBasketResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.SetNSeatsResponse;
import sk.quavania.android.purchase.entities.basket.Seat;

class BasketBuilder {

    public static final String TAG = "BasketBuilder";

    public static Basket build(AddSeatResponse response, Basket oldBasket) {
        return build(response.getBasket(), oldBasket);
    }

    /**
     * The response's reservation id is set after build, so it replaces any id carried over from
     * oldBasket.
     */
    public static Basket build(PartnerDiscountResponse response, Basket oldBasket) {
        Basket newBasket = build(response.getBasket(), oldBasket);
        newBasket.setReservationId(response.getReservationId());
        return newBasket;
    }

    public static Basket build(RemoveBasketResponse response, Basket oldBasket) {
        return build(response.getBasket(), oldBasket);
    }

    public static Basket build(SetNSeatsResponse response, Basket oldBasket) {
        return build(response.getBasket(), oldBasket);
    }

    /**
     * Builds new {@link Basket} based on data from {@link BasketResponse}, keeping state of the previous {@link Basket}
     *
     * @param oldBasket might be null if basket is created for first time
     */
    private static Basket build(BasketResponse basketResponse, Basket oldBasket) {
        Basket basket = new Basket();
        basket.setPseudoUserGuid(basketResponse.getUserGuid());
        basket.setItemsCount(basketResponse.getCount());
        basket.setBasketItemsPrice(basketResponse.getPrice());
        basket.setFeesBasePrice(basketResponse.getServiceFeeBasePrice());
        // Items are built from the response's own discount list, the same list stored on the
        // basket on the next line.
        basket.setBasketItems(buildItems(basketResponse.getItems(), basketResponse.getDiscounts()));
        basket.setDiscounts(basketResponse.getDiscounts());
        basket.setPartnerDiscounts(basketResponse.getPartnerDiscounts());

        // With no old basket, reservation id, expired flag and pay option keep the defaults of a
        // new Basket.
        if (oldBasket != null) {
            // An old basket without a reservation id leaves the new basket's field untouched.
            if (oldBasket.isReservationIdSet()) {
                basket.setReservationId(oldBasket.getReservationId());
            }
            basket.setExpired(oldBasket.isExpired());
            //pay option could be selected, keep it
            basket.setPayOption(oldBasket.getPayOption());
        }

        return basket;
    }

    private static ArrayList<BasketItem> buildItems(ArrayList<BasketItemBackend> basketItemBackends, ArrayList<Discount> discounts) {

        // Deselect before clearing: the Seat objects are shared with BasketController, so clearing
        // the list alone would leave them flagged as selected.
        for (Seat seat : BasketController.getSelectedSeats()) {
            seat.setSelected(false);
        }

        BasketController.getSelectedSeats().clear();

        ArrayList<BasketItem> basketItems = new ArrayList<>();
        for (BasketItemBackend basketItemBackend : basketItemBackends) {

            // A seat id with no matching Seat yields null, and the resulting BasketItem then
            // counts as an nseat item.
            Seat itemSeat = BasketController.getSeatById(basketItemBackend.getIdPlaceStage());

            if (itemSeat != null) {
                itemSeat.setSelected(true);
                BasketController.getSelectedSeats().add(itemSeat);
            }

            PriceCategory itemPriceCategory = BasketController.getPriceCategoryById(basketItemBackend.getIdPriceCategory());
            Sector itemSector = BasketController.getSectorById(basketItemBackend.getIdSector());
            Discount itemDiscount = null;

            // The first discount whose id equals the item's discount id wins; no match leaves the
            // item without a discount.
            for (Discount discount : discounts) {
                if (basketItemBackend.getIdDiscount() == discount.getIdDiscount()) {
                    itemDiscount = discount;
                    break;
                }
            }

            BasketItem basketItem = BasketItem.build(basketItemBackend, itemSeat, itemPriceCategory, itemSector, itemDiscount);
            basketItems.add(basketItem);
        }


        return basketItems;

    }


}
