/*
 * Common base for the buy-tickets section fragments. The hosting activity must implement the
 * callback interface, which supplies the performance and carries out buying and login; attaching
 * to any other context throws. While resumed, each section is registered as a basket listener, so
 * each basket update, and each resume with a valid basket, calls refresh. Subclasses override
 * refresh, the onPrepareBuyBasket pre-purchase check and onPrepareBuyTicketsRequest; the defaults
 * do nothing and allow the purchase.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import sk.quavania.android.purchase.app.Fragment;
import sk.quavania.android.purchase.basket.Basket;
import sk.quavania.android.purchase.basket.BasketController;
import sk.quavania.android.purchase.basket.BasketUpdateListener;
import sk.quavania.android.purchase.basket.BuyBasketContentHolder;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.Performance;

public abstract class BuyTicketsSectionFragment extends Fragment implements BasketUpdateListener
{
    public interface BuyTicketsSectionFragmentCallback
    {
        Performance getPerformance();

        void performBuyBasket();

        void performLogin();
    }

    /**
     * Set in onAttach and cleared in onDetach. getEvent and getPerformance dereference it, so they
     * may only be called while attached.
     */
    private BuyTicketsSectionFragmentCallback callback;

    /**
     * Set in onActivityCreated and never cleared here. Subclasses check it in refresh so that
     * updates arriving before their views exist are ignored.
     */
    private boolean inited;


    // ------ resources methods ------

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered on resume and removed on pause, so basket updates reach only resumed
        // sections.
        BasketController.addBasketUpdateListener(this);

        if (BasketController.isInitializedAndValid())
        {
            refresh();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        BasketController.removeBasketUpdateListener(this);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof BuyTicketsSectionFragmentCallback)
        {
            callback = (BuyTicketsSectionFragmentCallback) context;
            return;
        }

        throw new IllegalStateException(context.getClass().getName() + " does not implement interface " + BuyTicketsSectionFragmentCallback.class.getName());
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        callback = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        inited = true;
    }

    // ------ callback methods ------

    @Override
    public void onBasketUpdate(Basket basket)
    {
        refresh();
    }


    // ------ protected methods ------

    protected BuyTicketsSectionFragmentCallback getCallback()
    {
        return callback;
    }

    protected Event getEvent()
    {
        return callback.getPerformance().getEvent();
    }

    protected Performance getPerformance()
    {
        return callback.getPerformance();
    }

    public boolean isInited()
    {
        return inited;
    }


    // ------ public methods ------

    public void refresh()
    {
        // to be overridden
    }

    /**
     * The default allows the purchase. A subclass returns false to hold it, as the account section
     * does while an email awaits confirmation.
     */
    public boolean onPrepareBuyBasket()
    {
        // to be overridden
        return true;
    }

    public void onPrepareBuyTicketsRequest(BuyBasketContentHolder buyBasketContentHolder)
    {
        // to be overridden
    }


}
