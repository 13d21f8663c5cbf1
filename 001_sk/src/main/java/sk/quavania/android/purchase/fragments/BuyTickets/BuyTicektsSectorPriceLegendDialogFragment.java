/*
 * Dialog that shows a legend for a performance: one row per price category of each sector, with
 * colour, price, sector name and, optionally, the free seat count. The performance is passed in
 * with setPerformance before the dialog is shown. It is saved into the instance state as a
 * Parcelable under "performance", so it survives recreation. adjustDialog rebuilds the rows in the
 * layout's content holder each time it runs, with a separator between consecutive rows.
 */
package sk.quavania.android.purchase.fragments.BuyTickets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Performance.PriceCategory;
import sk.quavania.android.purchase.entities.Performance.Sector;
import sk.quavania.library.ui.dialog.DialogBase;
import sk.quavania.library.ui.dialog.DialogFragment;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.Utils;

public class BuyTicektsSectorPriceLegendDialogFragment extends DialogFragment {

    Performance performance;

    public void setPerformance( Performance performance ) {
        this.performance = performance;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        if ( savedInstanceState != null ) {
            // This restores the performance after recreation; on first creation the value given to
            // setPerformance is kept.
            performance = savedInstanceState.getParcelable( "performance" );
        }
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );

        outState.putParcelable( "performance", performance );
    }

    @Override
    protected void prepareDialogBuilder( DialogBase.Builder builder ) {
        builder.setContentView( R.layout.buy_tickets_sector_price_legend_dialog_fragment );
        builder.setShowingCloseButton( true );
    }

    @Override
    protected void adjustDialog( DialogBase dialog ) {
        ViewGroup contentHolder = (ViewGroup)dialog.findViewById( R.id.sectors_content_holder );
        generateSectors( dialog.getLayoutInflater(), contentHolder );
    }

    @Override
    protected String getDialogTag() {
        return "SectorPriceLegendDialogFragment";
    }

    private void generateSectors( LayoutInflater layoutInflater, ViewGroup contentHolder ) {
        // The holder is cleared first, so repeated calls do not stack rows.
        contentHolder.removeAllViews();

        // The empty view is not one of the holder's rows: it is looked up in the whole dialog.
        if ( performance == null || performance.getSectors() == null ) {
            View emptyView = contentHolder.getRootView().findViewById( R.id.empty_view );
            emptyView.setVisibility( View.VISIBLE );
            return;
        }

        // With data present, the shared empty view is hidden, because the dialog may be built
        // again after it was shown.
        contentHolder.getRootView().findViewById( R.id.empty_view ).setVisibility( View.GONE );

        for ( Sector sector : performance.getSectors() ) {
            // getPriceCategories must not return null; a sector with no categories adds no rows.
            for ( PriceCategory priceCategory : sector.getPriceCategories() ) {
                // A separator goes before every row except the first, so N rows get N-1
                // separators; checking the child count works because the holder was just cleared.
                // Example: two sectors with 2 and 1 categories give 3 rows and 2 separators.
                if ( contentHolder.getChildCount() > 0 ) {
                    contentHolder.addView( generateSeparator( layoutInflater, contentHolder ) );
                }

                View item = generateItem( layoutInflater, contentHolder, sector, priceCategory );
                contentHolder.addView( item );
            }
        }
    }

    private View generateItem( LayoutInflater layoutInflater, ViewGroup contentHolder, final Sector sector, final PriceCategory priceCategory ) {

        View sectorRoot = layoutInflater.inflate( R.layout.buy_tickets_sector_price_legend_dialog_fragment_item, contentHolder, false );

        TextView price = (TextView) sectorRoot.findViewById( R.id.price );
        TextView name = (TextView) sectorRoot.findViewById( R.id.name );
        View color = sectorRoot.findViewById( R.id.color );
        TextView available = (TextView) sectorRoot.findViewById( R.id.free_seats );

        // The category's colour string is turned into a colour int by the library's
        // Utils.parseColor.
        int sectorColor = Utils.parseColor( priceCategory.getColor() );

        color.setBackgroundColor( sectorColor );

        // The label is the price as String.valueOf prints it, a space, then the performance's
        // currency symbol, which must not be null.
        String priceLabel = String.valueOf( priceCategory.getPrice() ) + " " + performance.getCurrency().getSymbol();
        price.setText( priceLabel );

        String nameLabel = sector.getName();
        name.setText( nameLabel );

        // When free seats are hidden the text is blanked; otherwise the category's free count
        // appears in brackets, such as "(15)".
        if ( performance.isShowFreeSeats() == false ) {
            available.setText( "" );
        } else {
            available.setText( "(" + String.valueOf( priceCategory.getSeatsFreeCount() ) + ")" );
        }

        sectorRoot.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                selectOption( sector, priceCategory );
            }
        } );

        return sectorRoot;
    }

    private void selectOption( Sector sector, PriceCategory priceCategory ) {

    }

    private View generateSeparator(LayoutInflater layoutInflater, ViewGroup contentHolder) {
        return layoutInflater.inflate( R.layout.buy_tickets_sector_price_legend_dialog_fragment_separator, contentHolder, false );
    }

}
