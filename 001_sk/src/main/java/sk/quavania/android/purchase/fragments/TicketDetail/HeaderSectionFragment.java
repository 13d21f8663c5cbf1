/*
 * Shows the ticket package's image and name at the top of the ticket detail. The layout is built
 * and filled on creation and again on each refresh that finds the fragment ready. The image itself
 * is fetched on every start and dropped on every stop. Views are looked up again on refresh, so
 * the fields point into the current layout.
 */
package sk.quavania.android.purchase.fragments.TicketDetail;

import android.os.Bundle;
import android.view.ViewGroup;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.Utils;

public class HeaderSectionFragment extends TicketDetailSectionFragment
{
    /**
     * Square image sized to the screen width in initViews; its drawable is cleared in onStop and
     * reloaded in onStart.
     */
    ImageView imageView;
    TextView titleView;

    //--------------------------------------
    // Lifecycle
    //--------------------------------------

    @Override
    public void onCreateLayout(Bundle savedInstanceState)
    {
        super.onCreateLayout(savedInstanceState);
        setContentView(R.layout.quavania_ticket_detail_header_section);
        initViews();
        populateViews();
    }

    @Override
    public void refresh()
    {
        // When the base fragment is not ready, refresh does nothing and the views keep their old
        // content.
        if(isFragmentReady())
        {
            initViews();
            populateViews();
        }
    }
    @Override
    public void onStop()
    {
        super.onStop();
        // Frees the image while the fragment is stopped; onStart loads it again from the package
        // URL.
        imageView.setImageDrawable(null);
    }
    @Override
    public void onStart()
    {
        super.onStart();
        QuavaniaPurchase.get().loadImage(getTicketPackage().getImageUrl(), imageView);
    }

    //--------------------------------------
    // Init layout
    //--------------------------------------

    private void initViews()
    {
        imageView = (ImageView) findViewById(R.id.image);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Width and height both take the screen width, so the image is square, e.g. 1080x1080 on a
        // screen 1080 pixels wide.
        params.width = Utils.getScreenWidth(getContext());
        params.height = Utils.getScreenWidth(getContext());
        titleView = (TextView) findViewById(R.id.title);
    }
    private void populateViews()
    {
        titleView.setText(getTicketPackage().getName());
    }

}
