/*
 * Lists each performance of the ticket package as an inflated row showing its name and date. Each
 * row shows either an activate button or a notice, depending on whether the package allows
 * activation. Tapping a row either starts the activation activity for that performance or shows an
 * error asking the user to print the ticket. Rows are built once in onCreateLayout, and refresh is
 * not overridden.
 */
package sk.quavania.android.purchase.fragments.TicketDetail;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.activities.QuavaniaTicketActivationActivity;
import sk.quavania.android.purchase.entities.simple.TicketPerformance;
import sk.quavania.library.ui.widget.TextView;

public class PerformancesSectionFragment extends TicketDetailSectionFragment
{
    /**
     * Container that receives the performance rows in list order.
     */
    ViewGroup performancesHolder;

    //--------------------------------------
    // Lifecycle
    //--------------------------------------


    @Override
    protected void onCreateLayout(Bundle savedInstanceState)
    {
        super.onCreateLayout(savedInstanceState);
        setContentView(R.layout.quavania_ticket_detail_performances);

        performancesHolder = (ViewGroup) findViewById(R.id.holder);

        generatePerformancesContent();
    }

    //--------------------------------------
    // Init layout
    //--------------------------------------

    private void generatePerformancesContent()
    {
        // One row per performance, added in list order; an empty list leaves the holder empty.
        for (int i = 0; i < getTicketPackage().getTicketPerformances().size(); i++)
        {
            final TicketPerformance ticketPerformance = getTicketPackage().getTicketPerformances().get(i);

            // Inflated with the holder as parent so layout params apply, but not attached yet,
            // because addView below attaches it.
            View view = getLayoutInflater().inflate(R.layout.quavania_ticket_detail_performances_perfomance_item, performancesHolder, false);

            TextView nameView = (TextView) view.findViewById(R.id.name);
            nameView.setText(ticketPerformance.getName());

            TextView dateView = (TextView) view.findViewById(R.id.date);
            dateView.setText(ticketPerformance.getDateFormatted());

            final View activateButton = view.findViewById(R.id.activate_button);
            View activateInfo = view.findViewById(R.id.activate_info);

            // Only one of the two views is made visible here; the other keeps the visibility set
            // in the layout.
            if(getTicketPackage().isActivationAvailable())
            {
                activateButton.setVisibility(View.VISIBLE);
            }
            else
            {
                activateInfo.setVisibility(View.VISIBLE);
            }

            // The whole row takes the tap, not only the button. Activation is checked again at tap
            // time, so the outcome follows the package state at that moment.
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (getTicketPackage().isActivationAvailable())
                    {
                        QuavaniaTicketActivationActivity.start(getActivity(), getTicketPackage(), ticketPerformance);
                    }
                    else
                    {
                        // Empty title; only the message carries the text.
                        String title = "";
                        String message = getString(R.string.quavania_ticket_detail_activate_ticket_need_print);
                        showError(title, message);
                    }
                }
            });

            performancesHolder.addView(view);
        }
    }

    static private class ViewHolder
    {
        View itemView;

        TextView name, date;
        View activateButton;

        public ViewHolder(View view)
        {
            itemView = view;
            name = (TextView) itemView.findViewById(R.id.name);
            date = (TextView) itemView.findViewById(R.id.date);
            activateButton = itemView.findViewById(R.id.activate_button);
        }
    }
}
