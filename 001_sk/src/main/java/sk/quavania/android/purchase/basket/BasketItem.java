/*
 * Wraps one basket entry from the backend together with the seat, price category, sector and
 * discount objects that BasketBuilder resolved for it. Price, services, performance, partner
 * discount and elapsed time are read straight from the backend record, while row, seat label,
 * color and original price come from the resolved objects. An item without a seat counts as an
 * nseat item, and the seat-based getters return null or 0 for it. Identity is the backend place
 * id, used by both equals and hashCode.
 */
package sk.quavania.android.purchase.basket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import sk.quavania.android.purchase.entities.Performance.MandatoryService;
import sk.quavania.android.purchase.entities.Performance.PriceCategory;
import sk.quavania.android.purchase.entities.Performance.Sector;
import sk.quavania.android.purchase.entities.basket.BasketItemBackend;
import sk.quavania.android.purchase.entities.basket.Discount;
import sk.quavania.android.purchase.entities.basket.OptionalService;
import sk.quavania.android.purchase.entities.basket.Seat;
import sk.quavania.android.purchase.entities.basket.TicketService;
import sk.quavania.library.utils.Utils;

public class BasketItem {

	@NonNull
	private BasketItemBackend basketItemBackend;

	/* seat is optional - null for nseat items */
	@Nullable
	private Seat seat;
	@NonNull
	private PriceCategory priceCategory;
	@Nullable
	private Sector sector;
	@Nullable
	private Discount discount;

	private BasketItem() {
	}

	/**
	 * The only way to create an item; arguments are stored as given, and seat, sector and discount
	 * may be null.
	 */
	public static BasketItem build(BasketItemBackend basketItemBackend, Seat seat, PriceCategory priceCategory, Sector sector, Discount discount) {
		BasketItem basketItem = new BasketItem();
		basketItem.basketItemBackend = basketItemBackend;
		basketItem.seat = seat;
		basketItem.priceCategory = priceCategory;
		basketItem.sector = sector;
		basketItem.discount = discount;
		return basketItem;
	}

	/**
	 * The item id is the backend place id, which Basket.getBasketItemById searches for.
	 */
	public int getId() {
		return basketItemBackend.getIdPlace();
	}

	public boolean isNseat() {
		return seat == null;
	}

	public PriceCategory getPriceCategory() {
		return priceCategory;
	}

	@Nullable
	public Sector getSector() {
		return sector;
	}

	@Nullable
	public Discount getDiscount() {
		return discount;
	}

	public float getPrice() {
		return basketItemBackend.getPrice();
	}

	/**
	 * Uses String.valueOf, so 12.5f gives "12.5" plus a space and the currency symbol, without the
	 * two-decimal formatting that Basket uses.
	 */
	public String getPriceFormatted() {
		return String.valueOf(getPrice()) + " " + BasketController.getCurrency().getSymbol();
	}

	/**
	 * List price of the price category, as opposed to getPrice, which comes from the backend
	 * record for this item.
	 */
	public float getPriceOriginal() {
		return priceCategory.getPrice();
	}

	public String getPriceOriginalFormatted() {
		return String.valueOf(getPriceOriginal()) + " " + BasketController.getCurrency().getSymbol();
	}

	/**
	 * Seated items use their seat's own color; nseat items parse the price category's color string
	 * instead.
	 */
	public int getSectorColor() {
		if (seat != null) {
			return seat.getColor();
		}

		return Utils.parseColor(priceCategory.getColor());
	}

	/**
	 * Mandatory services of the item's price category.
	 */
	@NonNull
	public ArrayList<MandatoryService> getMandatoryServices() {
		return priceCategory.getMandatoryServices();
	}

	/**
	 * Mandatory services of the item in the basket.
	 */
	public ArrayList<TicketService> getMandatoryTicketServices() {
		return basketItemBackend.getMandatoryTicketServices();
	}

	@NonNull
	public ArrayList<OptionalService> getOptionalServices() {
		return basketItemBackend.getOptionalServices();
	}

	@NonNull
	public ArrayList<TicketService> getSelectedOptionalTicketServices() {
		return basketItemBackend.getOptionalTicketServices();
	}

	@Nullable
	public String getRowName() {
		if (seat != null) {
			return seat.getRow();
		}
		return null;
	}

	@Nullable
	public String getSeatName() {
		if (seat != null) {
			return seat.getLabel();
		}
		return null;
	}
	
	/**
	 * 0 stands for an item without a seat.
	 */
	public int getVenueSeatId() {
		if (seat == null) {
			return 0;
		}
		return seat.getId();
	}

	public @Nullable String getOptionalDiscountToken() {
		return basketItemBackend.getOptionalDiscountToken();
	}

	public int getPerformanceId() {
		return basketItemBackend.getIdPerformance();
	}

	public int getPartnerDiscountId() {
		return basketItemBackend.getIdPartnerDiscount();
	}

	public int getSecondsElapsed() {
		return basketItemBackend.getSecondsElapsed();
	}

	@Override
	public int hashCode() {
		return getId();
	}

	/**
	 * Equal when both are BasketItems with the same id, consistent with hashCode returning that
	 * id.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == null) return false;

		return object instanceof BasketItem ? ((BasketItem) object).getId() == getId() : false;
	}

}
