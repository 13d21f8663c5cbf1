/*
 * Lists the seats of the package's first performance: a header with the seat count, then one row
 * per seat with its sector, row, seat and owner details. The header and rows are rebuilt on
 * creation and on every refresh. Rows are cleared first, so a refresh does not duplicate them.
 * Only the first performance is read, even when the package has several.
 */
package sk.quavania.android.purchase.fragments.TicketDetail;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.entities.Ticketing.OwnerInfo;
import sk.quavania.android.purchase.entities.simple.TicketPerformance;
import sk.quavania.android.purchase.entities.simple.TicketSeat;
import sk.quavania.library.ui.widget.TextView;

public class TicketsSectionFragment extends TicketDetailSectionFragment
{
    TextView headerView;
    ViewGroup contentHolder;

    //--------------------------------------
    // Lifecycle
    //--------------------------------------


    @Override
    protected void onCreateLayout(Bundle savedInstanceState)
    {
        super.onCreateLayout(savedInstanceState);
        setContentView(R.layout.quavania_ticket_detail_tickets_section);

        initViews();

        invalidateHeader();
        generateContent();
    }

    @Override
    public void refresh()
    {
        invalidateHeader();
        generateContent();
    }

    //--------------------------------------
    // Init layout
    //--------------------------------------

    private void initViews()
    {
        headerView = (TextView) findViewById(R.id.header);
        contentHolder = (ViewGroup) findViewById(R.id.tickets_holder);
    }

    /**
     * Sets the header to the localized title followed by the count, e.g. the title plus " (3)" for
     * three seats. A null seat list counts as 0. With no performance, the header keeps its layout
     * text.
     */
    private void invalidateHeader()
    {
        if(getTicketPerformance() != null)
        {
            int count = getTicketPerformance().getTicketSeats() == null ? 0 : getTicketPerformance().getTicketSeats().size();
            String text = getString(R.string.quavania_ticket_detail_tickets_section_header) + " (" + String.valueOf(count) + ")";
            headerView.setText(text);
        }
    }
    /**
     * Returns the first performance, or null when the list is null or empty. Callers query it
     * again each time instead of storing it.
     */
    private TicketPerformance getTicketPerformance()
    {
        if(getTicketPackage().getTicketPerformances() != null && getTicketPackage().getTicketPerformances().size() > 0)
        {
            return  getTicketPackage().getTicketPerformances().get(0);
        }
        else
        {
            return null;
        }
    }


    private void generateContent()
    {
        // Nothing is drawn without a performance or a seat list, and existing rows are left in
        // place in that case.
        if(getTicketPerformance() == null || (getTicketPerformance().getTicketSeats() == null))
        {
            return;
        }

        // Clearing before adding lets refresh rebuild the list without duplicate rows.
        contentHolder.removeAllViews();

        for (int i = 0; i < getTicketPerformance().getTicketSeats().size(); i++)
        {
            // Each ticket is preceded by a separator, so n seats give 2n children in the order
            // separator, ticket, separator, ticket.
            contentHolder.addView(generateSeparator(contentHolder));

            TicketSeat ticket = getTicketPerformance().getTicketSeats().get(i);
            View view = generateTicket(ticket, i, contentHolder);
            contentHolder.addView(view);
        }
    }
    private View generateSeparator(ViewGroup container)
    {
        return getLayoutInflater().inflate(R.layout.quavania_ticket_detail_separator, container, false);
    }
    private View generateTicket(final TicketSeat ticket, final int index, ViewGroup container)
    {
        View view = getLayoutInflater().inflate(R.layout.quavania_ticket_detail_tickets_ticket_row, container, false);
        ViewGroup ticketDetailView = (ViewGroup) view.findViewById(R.id.ticket_detail);
        TextView sectorView = (TextView) view.findViewById(R.id.sector);
        sectorView.setText(ticket.getSectorName());

        // The row and seat views keep their layout text when the value is null or empty.
        if(ticket.getRowName() != null && !ticket.getRowName().isEmpty())
        {
            TextView rowView = (TextView) view.findViewById(R.id.row);
            rowView.setText(ticket.getRowName());
        }
        if(ticket.getSeatName() != null && !ticket.getSeatName().isEmpty())
        {
            TextView seatView = (TextView) view.findViewById(R.id.seat);
            // The seat side, when present, follows the seat name after a space, e.g. seat "12"
            // with side "L" shows "12 L".
            if(ticket.getSeatSide() != null && !ticket.getSeatSide().isEmpty())
            {
                seatView.setText(ticket.getSeatName() + " " + ticket.getSeatSide());
            }
            else
            {
                seatView.setText(ticket.getSeatName());
            }
        }

        // Adds one title/value item per owner info entry under the ticket_detail container, in
        // list order; a null or empty list adds nothing.
        if(ticket.getOwnerInfo() != null && !ticket.getOwnerInfo().isEmpty())
        {
            for (OwnerInfo ownerInfo : ticket.getOwnerInfo())
            {
                View ownerView = getLayoutInflater().inflate(R.layout.quavania_ticket_detail_tickets_ticket_detail_item, ticketDetailView, false);
                ((TextView) ownerView.findViewById(R.id.title)).setText(ownerInfo.getName());
                ((TextView) ownerView.findViewById(R.id.value)).setText(ownerInfo.getValue());
                ticketDetailView.addView(ownerView);
            }
        }
        return view;
    }


}
