package sk.quavania.android.purchase.basket;

/**
 * Listeners get a single no-argument completion callback.
 */
public interface BasketControllerInitListener {

    /**
     * Fired after the basket controller has finished initializing.
     */
    void onInitFinished();

}
