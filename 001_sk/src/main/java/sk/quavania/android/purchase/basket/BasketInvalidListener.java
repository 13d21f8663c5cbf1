/*
 * Callback telling a listener why the basket became unusable, with each reason carrying Android
 * string resource ids for a title and a message.
 */
package sk.quavania.android.purchase.basket;

import sk.quavania.android.purchase.R;

public interface BasketInvalidListener {

    void onBasketInvalid(BasketInvalidReason reason);

    /**
     * Each constant passes its title id first and its text id second, matching the constructor's
     * parameter order.
     */
    enum BasketInvalidReason {

        expired(R.string.basket_info_dialog_reservation_expired_title, R.string.basket_info_dialog_reservation_expired_text),
        seatFromDifferentPerformance(R.string.basket_info_dialog_different_performances_title, R.string.basket_info_dialog_different_performances_text);

        int defaultTitleResId;
        int defaultTextResId;

        BasketInvalidReason(int defaultTitleResId, int defaultTextResId) {
            this.defaultTextResId = defaultTextResId;
            this.defaultTitleResId = defaultTitleResId;
        }

        public int getDefaultTitleResId() {
            return defaultTitleResId;
        }

        public int getDefaultTextResId() {
            return defaultTextResId;
        }
    }

}
