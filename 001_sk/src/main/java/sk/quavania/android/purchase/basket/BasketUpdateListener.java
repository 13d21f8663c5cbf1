/*
 * Callback that is handed a Basket object when the basket is updated.
 */
package sk.quavania.android.purchase.basket;

public interface BasketUpdateListener {

    void onBasketUpdate(Basket basket);

}
