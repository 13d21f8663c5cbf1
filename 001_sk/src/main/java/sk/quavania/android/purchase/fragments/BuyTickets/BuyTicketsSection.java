/*
 * Maps each section constant to a BuyTicketsSectionFragment subclass and creates a new instance of
 * that class on request. The constants come back from values() in the order they are declared
 * here.
 */
package sk.quavania.android.purchase.fragments.BuyTickets;

import sk.quavania.android.purchase.fragments.BuyTickets.sections.AccountSectionFragment;
import sk.quavania.android.purchase.fragments.BuyTickets.sections.BasicInfoSectionFragment;
import sk.quavania.android.purchase.fragments.BuyTickets.sections.BuyButtonSectionFragment;
import sk.quavania.android.purchase.fragments.BuyTickets.sections.BuyTicketsSectionFragment;
import sk.quavania.android.purchase.fragments.BuyTickets.sections.DiscountsSectionFragment;
import sk.quavania.android.purchase.fragments.BuyTickets.sections.FeesSectionFragment;
import sk.quavania.android.purchase.fragments.BuyTickets.sections.HeaderSectionFragment;
import sk.quavania.android.purchase.fragments.BuyTickets.sections.OptionalServicesSectionFragment;
import sk.quavania.android.purchase.fragments.BuyTickets.sections.PayOptionsSectionFragment;
import sk.quavania.android.purchase.fragments.BuyTickets.sections.PrintTicketInfoSectionFragment;
import sk.quavania.android.purchase.fragments.BuyTickets.sections.SelectSeatsSectionFragment;

public enum BuyTicketsSection {
    header(HeaderSectionFragment.class),
    basicInfo(BasicInfoSectionFragment.class),
    selectSeats(SelectSeatsSectionFragment.class),
    discounts(DiscountsSectionFragment.class),
    optionalServices(OptionalServicesSectionFragment.class),
    ticketInfo(PrintTicketInfoSectionFragment.class),
    fees(FeesSectionFragment.class),
    account(AccountSectionFragment.class),
    payOptions(PayOptionsSectionFragment.class),
    buyButton(BuyButtonSectionFragment.class);

    /**
     * Each class must have an accessible no-argument constructor, because getInstance builds it by
     * reflection.
     */
    private Class<? extends BuyTicketsSectionFragment> clazz;

    BuyTicketsSection(Class<? extends BuyTicketsSectionFragment> clazz){
        this.clazz = clazz;
    }

    /**
     * Returns a new fragment on every call. If Class.newInstance throws InstantiationException or
     * IllegalAccessException, the stack trace is printed and null is returned, so a caller can get
     * null.
     */
    public BuyTicketsSectionFragment getInstance(){
        BuyTicketsSectionFragment frag = null;

        try {
            frag = clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return frag;
    }
}
