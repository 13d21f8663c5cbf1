/*
 * Callback receiving the basket's expiry date and the whole seconds remaining until it.
 */
package sk.quavania.android.purchase.basket;

import java.util.Date;

public interface BasketExpireTimerListener {

    void onBasketExpireTimerTick(Date expiryDate, int totalSecondsRemaining);

}
