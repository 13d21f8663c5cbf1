/*
 * Builds one row view per basket item for the ticket-purchase basket, and reads the items through
 * the callback on each access, so the caller owns the list. getView inflates a fresh row and binds
 * sector, seat, price, optional discount and mandatory services to it. Remove and discount taps
 * are sent back to the callback. Four flags, set before rendering, choose which remove button is
 * used, whether it is hidden, and whether the discounted price and discount controls appear.
 * Currency, partner discounts and discount availability come from the shared BasketController
 * state.
 */
package sk.quavania.android.purchase.fragments.BuyTickets;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.basket.BasketController;
import sk.quavania.android.purchase.basket.BasketItem;
import sk.quavania.android.purchase.entities.Performance.MandatoryService;
import sk.quavania.android.purchase.entities.basket.PartnerDiscount;
import sk.quavania.library.ui.widget.TextView;

public class BasketAdapter {

    /**
     * The callback supplies the current basket items and receives the remove and discount taps
     * from each row.
     */
    public interface BasketAdapterCallback {

        ArrayList< BasketItem > getBasketItems();

        void onRemoveBasketItemClick( BasketItem basketItem );

        void onDiscountClick( BasketItem basketItem );

    }

    private final BasketAdapterCallback callback;

    /**
     * This is the application context taken from the activity; here it is used only to read string
     * resources.
     */
    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * Both display flags default to true, while the two remove-button flags default to false.
     */
    private boolean showDiscountedPrice = true;
    /**
     * This is read in initViewHolder, so it only affects rows inflated after it is set.
     */
    private boolean useSimpleRemoveButton;
    private boolean alwaysHideRemoveButton;
    private boolean showDiscountSettings = true;

    public BasketAdapter( FragmentActivity activity, BasketAdapterCallback callback ) {
        this.context = activity.getApplicationContext();
        this.layoutInflater = activity.getLayoutInflater();

        this.callback = callback;
    }

    public void setUseSimpleRemoveButton( boolean useSimpleRemoveButton ) {
        this.useSimpleRemoveButton = useSimpleRemoveButton;
    }

    public void setAlwaysHideRemoveButton( boolean alwaysHideRemoveButton ) {
        this.alwaysHideRemoveButton = alwaysHideRemoveButton;
    }

    public void setShowDiscountedPrice( boolean showDiscountedPrice ) {
        this.showDiscountedPrice = showDiscountedPrice;
    }

    public void setShowDiscountSettings( boolean showDiscountSettings ) {
        this.showDiscountSettings = showDiscountSettings;
    }

    /**
     * The position indexes straight into the callback's current list, so it must lie between 0 and
     * size-1 at the time of the call.
     */
    public BasketItem getItem( int position ) {
        return callback.getBasketItems().get( position );
    }

    public View getView( final int position, ViewGroup parent ) {
        final BasketItem basketItem = getItem( position );

        // Views are not recycled: each call inflates a new row and builds a new holder. The parent
        // only supplies layout params, and the row is not attached to it.
        ViewHolder holder = new ViewHolder();

        View view = layoutInflater.inflate( R.layout.buy_tickets_basket_adapter_seat_item, parent, false );
        initViewHolder( holder, view );

        holder.remove.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // The item is looked up again by position when the button is tapped, instead of
                // using the item bound above, so the result reflects the list as it stands at
                // click time.
                callback.onRemoveBasketItemClick( getItem( position ) );
            }
        } );

        holder.color.setBackgroundColor( basketItem.getSectorColor() );
        if ( basketItem.getSector() == null ) {
            holder.sector.setText( "" );
        } else {
            holder.sector.setText( basketItem.getSector().getName() );
        }

        // "row / seat" is shown only when both names are set; otherwise the placeholder "- / -"
        // appears.
        if ( basketItem.getRowName() != null && basketItem.getSeatName() != null ) {
            holder.name.setText( basketItem.getRowName() + " / " + basketItem.getSeatName() );
        } else {
            holder.name.setText( "- / -" );
        }

        // This shows the original price. Without a price category the category text is empty and
        // the price shows "-". The discounted price is filled in by fillDiscount.
        if ( basketItem.getPriceCategory() != null ) {
            holder.priceCategory.setText( "(" + basketItem.getPriceCategory().getName() + ")" );
            holder.price.setText( basketItem.getPriceOriginalFormatted() );
        } else {
            holder.priceCategory.setText( "" );
            holder.price.setText( "-" );
        }

        fillDiscount( holder, basketItem );
        fillMandatoryServices( holder, basketItem );

        // INVISIBLE keeps the button's space in the layout, so rows stay aligned whether or not
        // the button is shown.
        if ( alwaysHideRemoveButton ) {
            holder.remove.setVisibility( View.INVISIBLE );
        } else {
            holder.remove.setVisibility( View.VISIBLE );
        }

        return view;
    }

    private void initViewHolder( ViewHolder holder, View view ) {

        holder.color = view.findViewById( R.id.sector_color );
        holder.sector = (TextView)view.findViewById( R.id.sector );
        holder.priceCategory = (TextView)view.findViewById( R.id.price_category );
        holder.name = (TextView)view.findViewById( R.id.name );

        holder.priceLabel = (TextView)view.findViewById( R.id.price_label );
        holder.price = (TextView)view.findViewById( R.id.price );
        holder.priceDiscountContainer = view.findViewById( R.id.price_discount_container );
        holder.priceDiscount = (TextView)view.findViewById( R.id.price_discount );

        holder.discountHolder = view.findViewById( R.id.discount_holder );
        holder.discountValue = (TextView)view.findViewById( R.id.discount_value );
        holder.discountEdit = (TextView)view.findViewById( R.id.discount_change );

        holder.servicesContainer = (LinearLayout)view.findViewById( R.id.services_container );

        // The layout holds two remove buttons and this picks one of them; the visibility of the
        // other is left as inflated.
        if ( useSimpleRemoveButton ) {
            holder.remove = view.findViewById( R.id.button_remove_simple );
        } else {
            holder.remove = view.findViewById( R.id.button_remove );
        }
    }

    private void fillMandatoryServices( ViewHolder holder, BasketItem basketItem ) {

        // getMandatoryServices must not return null; an empty list hides the whole container.
        if ( basketItem.getMandatoryServices().size() == 0 ) {
            holder.servicesContainer.setVisibility( View.GONE );
            return;
        }

        holder.servicesContainer.setVisibility( View.VISIBLE );
        // The container is cleared before rows are added, so filling the same holder again does
        // not duplicate service rows.
        holder.servicesContainer.removeAllViews();

        ArrayList<MandatoryService> services = basketItem.getMandatoryServices();

        // The currency symbol comes from the basket controller, not from the item or the service.
        String currencySymbol = BasketController.getCurrency().getSymbol();

        for ( MandatoryService service : services ) {
            View serviceRoot = layoutInflater.inflate( R.layout.buy_tickets_basket_adapter_seat_item_service, holder.servicesContainer, false  );

            TextView namePrice = (TextView)serviceRoot.findViewById( R.id.service_name_price );
            TextView description = (TextView)serviceRoot.findViewById( R.id.service_description );

            // The string resource is a template with {name} and {price} placeholders, and fromHtml
            // parses the result as HTML. {price} becomes the price as String.valueOf prints it,
            // followed directly by the symbol with no space and no rounding, so 1.5 with € gives
            // "1.5€".
            String namePriceText = context.getString( R.string.buy_ticket_section_seat_selector_seat_service_name_price );
            namePriceText = namePriceText.replace( "{name}", service.getName() );
            namePriceText = namePriceText.replace( "{price}", String.valueOf( service.getPrice() ) + currencySymbol );

            namePrice.setText( fromHtml( namePriceText ) );

            String descriptionText = service.getDescription();
            // A null or empty description hides the description line of that service.
            if ( descriptionText == null || descriptionText.isEmpty() ) {
                description.setVisibility( View.GONE );
            } else {
                description.setVisibility( View.VISIBLE );
                description.setText( descriptionText );
            }

            holder.servicesContainer.addView( serviceRoot );
        }
    }

    private void fillDiscount( ViewHolder holder, final BasketItem basketItem ) {

        // The discounted-price block appears only when it is enabled and the item has either a
        // discount or an optional discount token. Otherwise the label reads as a plain price and
        // the block is hidden.
        if ( !showDiscountedPrice || ( basketItem.getDiscount() == null && basketItem.getOptionalDiscountToken() == null ) ) {
            holder.priceLabel.setText( context.getString( R.string.buy_ticket_section_seat_selector_seat_price_label ) );
            holder.priceDiscountContainer.setVisibility( View.GONE );
        } else {
            holder.priceLabel.setText( context.getString( R.string.buy_ticket_section_seat_selector_seat_price_label_original ) );
            holder.priceDiscountContainer.setVisibility( View.VISIBLE );

            if ( basketItem.getPriceCategory() != null ) {
                holder.priceDiscount.setText( basketItem.getPriceFormatted() );
            } else {
                holder.priceDiscount.setText( "-" );
            }
        }

        if ( showDiscountSettings ) {
            // The listener is set even in the branches below that hide the edit button.
            holder.discountEdit.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    if ( callback != null ) {
                        callback.onDiscountClick( basketItem );
                    }
                }
            } );

            // A token discount cannot be edited here. It is shown by the name of the partner
            // discount matching the item's partner discount id, or by a generic "yes" text when
            // the basket has no such partner discount.
            if ( basketItem.getOptionalDiscountToken() != null ) {
                holder.discountHolder.setVisibility( View.VISIBLE );
                holder.discountEdit.setVisibility( View.GONE );

                PartnerDiscount partnerDiscount = BasketController.getBasket().getPartnerDiscountByProjectId( basketItem.getPartnerDiscountId() );
                if ( partnerDiscount != null ) {
                    holder.discountValue.setText( partnerDiscount.getName() );
                } else {
                    holder.discountValue.setText( R.string.buy_ticket_section_seat_selector_seat_discount_yes_discount );
                }
            } else {
                // Without a token, the edit button appears only if the basket offers discounts for
                // this item. Its text reads "add" when no discount is chosen and "edit" when one
                // is.
                if ( BasketController.getBasket().hasBasketItemAvailableDiscounts( basketItem ) ) {
                    holder.discountHolder.setVisibility( View.VISIBLE );
                    holder.discountEdit.setVisibility( View.VISIBLE );

                    if ( basketItem.getDiscount() == null ) {
                        holder.discountValue.setText( R.string.buy_ticket_section_seat_selector_seat_discount_no_discount );
                        holder.discountEdit.setText( R.string.buy_ticket_section_seat_selector_seat_discount_add_discount );
                    } else {
                        holder.discountValue.setText( basketItem.getDiscount().getName() );
                        holder.discountEdit.setText( R.string.buy_ticket_section_seat_selector_seat_discount_edit_discount );
                    }
                } else {
                    holder.discountHolder.setVisibility( View.GONE );
                    holder.discountEdit.setVisibility( View.GONE );
                    holder.discountValue.setText( R.string.buy_ticket_section_seat_selector_seat_discount_not_available );
                }
            }
        } else {
            // With discount settings off, only discountHolder is hidden; this branch leaves
            // discountEdit's visibility as it is.
            holder.discountHolder.setVisibility( View.GONE );
        }
    }

    /**
     * On API 24 (N) and later this calls the Html.fromHtml that takes flags, with
     * FROM_HTML_MODE_LEGACY for the older parsing behaviour; earlier versions use the one-argument
     * form.
     */
    public static Spanned fromHtml( String html ){
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ){
            return Html.fromHtml( html, Html.FROM_HTML_MODE_LEGACY );
        } else {
            return Html.fromHtml( html );
        }
    }

    /**
     * The holder groups the view lookups of one inflated row; it is neither stored on the view nor
     * reused.
     */
    private static class ViewHolder {
        View color;
        TextView sector;
        TextView priceCategory;
        TextView name;
        TextView priceLabel;
        TextView price;
        View priceDiscountContainer;
        TextView priceDiscount;
        View discountHolder;
        TextView discountValue;
        TextView discountEdit;
        LinearLayout servicesContainer;
        View remove;
    }

}
