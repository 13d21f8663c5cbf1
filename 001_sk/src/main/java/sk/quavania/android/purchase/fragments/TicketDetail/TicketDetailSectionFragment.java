/*
 * Base class for the ticket detail sections. On attach it requires the host to implement the
 * callback interface, and after that it forwards ticket package and performance-detail queries to
 * the host. Subclasses override refresh to redraw when the host's data changes.
 */
package sk.quavania.android.purchase.fragments.TicketDetail;

import android.content.Context;

import sk.quavania.android.purchase.app.Fragment;
import sk.quavania.android.purchase.entities.simple.TicketPackage;

public class TicketDetailSectionFragment extends Fragment
{
    /**
     * Set in onAttach and null before then, so the two getters below work only after attach.
     */
    protected TicketDetailSectionFragmentCallback callback;

    /**
     * Does nothing by default; sections with fixed content keep it.
     */
    public void refresh()
    {

    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The host context must implement the callback; otherwise attaching fails at once with a
        // RuntimeException.
        if(context instanceof TicketDetailSectionFragmentCallback)
        {
            callback = (TicketDetailSectionFragmentCallback)context;
        }
        else
        {
            throw new RuntimeException("Activity must implement TicketDetailSectionFragmentCallback");
        }
    }

    public TicketPackage getTicketPackage()
    {
        return callback.getTicketPackage();
    }
    public boolean isPerformanceDetailShowing()
    {
        return callback.isPerformanceDetailShowing();
    }

    public interface TicketDetailSectionFragmentCallback
    {
        TicketPackage getTicketPackage();
        boolean isPerformanceDetailShowing();
    }
}
