/*
 * Loads the changes and cancellations of the package's event from the server and lists them in a
 * collapsible panel under a header showing their count and a bell icon. The flags requested,
 * received and isConnError decide what generateContent renders: a loading row, a connection error
 * with reload, an empty view or one row per item. The first showContent sends the request and
 * shows loading; the response task then sets items and the flags and calls showContent again,
 * which updates the header and rebuilds the list. A successful list is stored on the active app
 * user, and after a connection error that stored list is shown if one exists.
 */
package sk.quavania.android.purchase.fragments.TicketDetail;

import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.activities.QuavaniaHtmlContentDialogActivity;
import sk.quavania.android.purchase.app.Utils;
import sk.quavania.android.purchase.entities.ChangeCancelation;
import sk.quavania.android.purchase.entities.ChangeCancelationWrapper;
import sk.quavania.library.connection.Connection;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.ui.animations.ExpandCollapseAnimation;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.Const;

public class ChangesSectionFragment extends TicketDetailSectionFragment {
    /**
     * {eventId} is replaced in getChangesURL; locality is added separately as a URL parameter.
     */
    private static final String URL_GET_CHANGES = Const.SERVER +"cms/ChangesCancellations?id_eventOut={eventId}";

    /**
     * True once a request has been sent for the current content; refresh and the reload button
     * clear it to force a new one.
     */
    private boolean requested;
    protected boolean received;
    protected boolean isConnError;
    protected ArrayList<ChangeCancelation> items;
    View changesView;
    ImageView headerImage;
    View headerView;
    TextView headerTitleView;
    View arrowView;
    ViewGroup contentHolder;

    @Override
    protected void onCreateLayout(Bundle savedInstanceState) {
        super.onCreateLayout(savedInstanceState);

        setContentView(R.layout.quavania_ticket_detail_changes_section);

        initViews();

        showContent();
    }

    @Override
    public void refresh() {
        // Clearing requested sends a new request, but received stays as it is, so items already
        // shown stay visible until the new response arrives.
        if (isFragmentReady()) {
            requested = false;
            showContent();
        }
    }

    private void initViews() {
        changesView = findViewById(R.id.changes);

        headerImage = findViewById(R.id.image);
        headerView = findViewById(R.id.header_holder);
        headerTitleView = findViewById(R.id.header);

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChanges();
            }
        });

        arrowView = findViewById(R.id.arrow);

        contentHolder = (ViewGroup) findViewById(R.id.changes_holder);
    }

    private void toggleChanges() {
        // The holder's visibility is the open or closed state; it becomes GONE only in the
        // collapse callback.
        if (contentHolder.getVisibility() == View.VISIBLE) {
            closeChanges();
        } else {
            openChanges();
        }
    }

    private void openChanges() {
        // Both directions use the same rotation; once it ends, the arrow's selected state records
        // whether the panel is open.
        Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_upside_down_animation);
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                arrowView.clearAnimation();
                arrowView.setSelected(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        arrowView.startAnimation(rotation);
        ExpandCollapseAnimation.expand(contentHolder, 100);
        changesView.setSelected(true);
        // Scrolls after starting the expansion so the opened section is brought into view.
        scrollToChanges();
    }

    private void closeChanges() {
        Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_upside_down_animation);
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                arrowView.clearAnimation();
                arrowView.setSelected(false);
                contentHolder.setSelected(false);
                changesView.setSelected(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        arrowView.startAnimation(rotation);
        ExpandCollapseAnimation.collapse(contentHolder, 100, new ExpandCollapseAnimation.CollapseListener() {
            @Override
            public void onCollapseFinish() {
                contentHolder.setVisibility(View.GONE);
                contentHolder.setSelected(false);
            }
        });
    }

    protected void showContent() {
        // The first call only sends the request and renders, which shows loading unless a response
        // was already received; the header is updated on later calls.
        if (!requested) {
            requestForChanges();
            requested = true;
            generateContent();
            return;
        }

        // Responses can arrive after the fragment has been detached, and the header update needs
        // resources from an attached fragment.
        if (!isAdded() || getActivity() == null) return;

        invalidateHeaderTitle();

        generateContent();
    }

    private void scrollToChanges() {
        if (changesView != null) {
            View view = changesView;
            int top = 0;
            // sum the offsets up to the enclosing NestedScrollView
            do {
                top += view.getTop();
                view = (View) view.getParent();

            } while (view != null && !(view instanceof NestedScrollView));
            // The summed offset is converted with Utils.convertPixelsToDp and divided by 5, so a
            // converted value of 500 gives a 100 ms scroll.
            int duration = Utils.convertPixelsToDp(getContext(), top)/5;
            // Scrolls only when a NestedScrollView ancestor was found; top is then the section's
            // offset inside it.
            if (view != null)
            ObjectAnimator.ofInt(view, "scrollY", top).setDuration(duration).start();

            return;
        }
    }

    private boolean hasChanges(ArrayList<ChangeCancelation> items) {
        return items != null && items.size() != 0;
    }

    private void invalidateHeaderTitle() {
        String text = getString(R.string.quavania_ticket_detail_changes_section_header);
        // Three items give "<header> (3)"; a null list shows "(0)".
        text = text + " (" + (items == null ? "0": items.size()) + ")";
        if (hasChanges(items)) {
            Spannable textSpannable = new SpannableString(text);
            // The red bold span runs from the first '(' through the first ')', covering only the
            // count.
            textSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_red)), text.indexOf('('), text.indexOf(')') + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textSpannable.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf('('), text.indexOf(')') + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            headerTitleView.setText(textSpannable);
        } else {
            headerTitleView.setText(text);
        }

        if (hasChanges(items)) {
            headerImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_ring_bell_red));
        } else {
            headerImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_ring_bell));
        }
    }

    private void generateContent() {
        // Clearing first keeps repeated calls from stacking rows.
        contentHolder.removeAllViews();

        // Order matters: loading until a response arrives, then the error view, then the empty
        // view, otherwise one row per item.
        if (!received) {
            View view = generateLoadingContent();
            contentHolder.addView(view);
        } else if(isConnError) {
            contentHolder.addView(generateConnectionErrorContent());
        } else if (items == null || items.isEmpty()) {
            View view = generateEmptyViewContent();
            contentHolder.addView(view);
        } else {
            for (ChangeCancelation change : items) {
                if (contentHolder.getChildCount() > 0) {
                }

                View view = generateItemView(change);
                contentHolder.addView(view);
            }
        }
    }


    private View generateItemSeparator() {
        return getLayoutInflater().inflate(R.layout.quavania_ticket_detail_separator, contentHolder, false);
    }

    private View generateLoadingContent() {
        return getLayoutInflater().inflate(R.layout.quavania_ticket_detail_changes_section_loading, contentHolder, false);
    }

    private View generateEmptyViewContent() {
        return getLayoutInflater().inflate(R.layout.quavania_ticket_detail_changes_section_empty_view, contentHolder, false);
    }

    private View generateConnectionErrorContent() {
        View connError = getLayoutInflater().inflate(R.layout.screen_error_connection, contentHolder, false);
        // Gives the shared connection error layout this section's dark background.
        connError.setBackgroundResource(R.color.default_background_color_dark);
        connError.findViewById(R.id.connection_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the flags makes showContent send a new request and show the loading row.
                requested = false;
                received = false;
                isConnError = false;
                showContent();
            }
        });
        return connError;
    }

    private View generateItemView(final ChangeCancelation change) {
        View view = getLayoutInflater().inflate(R.layout.quavania_ticket_detail_changes_section_change_item, contentHolder, false);

        TextView timeView = (TextView) view.findViewById(R.id.time);

        // The time is set only for a positive published timestamp; otherwise the view keeps its
        // layout text.
        if (change.getPublished() > 0) {
            String time = Utils.convertTimestamp(change.getPublished(), "d.M.yyyy HH:mm");
            timeView.setText(time);
        }

        TextView textView = (TextView) view.findViewById(R.id.text);
        String text = null;

        // The preview prefers the title, then the abstract, then the full text, with HTML markup
        // stripped; tapping the row opens the full text as HTML.
        if(change.getTitle() != null && !change.getTitle().isEmpty()) text = change.getTitle();
        else if(change.getTextAbstract() != null && !change.getTextAbstract().isEmpty()) text = change.getTextAbstract();
        else text = change.getText();

        text = Html.fromHtml(text).toString();
        textView.setText(text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuavaniaHtmlContentDialogActivity.start(ChangesSectionFragment.this, change.getText());
            }
        });

        return view;
    }

    protected void requestForChanges() {
        Request request = new Request(getChangesURL(), ChangeCancelationWrapper.class);
        request.addUrlParam("locality", getTicketPackage().getLocality().getServerParam());
        makeRequest(request);
    }

    protected String getChangesURL() {
        return URL_GET_CHANGES.replace("{eventId}", String.valueOf(getTicketPackage().getEventId()));
    }

    /**
     * Subclasses can override this to handle responses with another task.
     */
    protected GetChangesTaskAbstract getResponseTask(Response response) {
        return new GetChangesTask(response);
    }

    @Override
    public void onResponse(Response response) {
        // The task runs right away and reports back through the handlers below, each of which sets
        // the flags and re-renders.
        getResponseTask(response).run();
    }

    protected abstract class GetChangesTaskAbstract extends Connection.ResponseTask {

        public GetChangesTaskAbstract(Response response) {
            super(response);
        }
    }

    private class GetChangesTask extends GetChangesTaskAbstract {

        public GetChangesTask(Response response) {
            super(response);
        }

        @Override
        protected void onResultOk(ResponseObject content) {
            ChangeCancelationWrapper wrapper = (ChangeCancelationWrapper) content.getReturnedObject();

            items = wrapper.getItems();
            // received must be true before showContent so generateContent leaves the loading row;
            // requested is already true, so the header is updated too.
            received = true;
            isConnError = false;

            showContent();

            // Stored after rendering; this is the list that onConnectionError falls back to.
            storeForOffline(wrapper.getItems());
        }

        @Override
        protected void onResultError(ResultStatus resultStatus) {
            super.onResultError(resultStatus);

            // NoRecords counts as a successful empty result. Other errors show the error view with
            // its reload button.
            if (resultStatus == ResultStatus.NoRecords) {
                items = new ArrayList<ChangeCancelation>();
                received = true;
                isConnError = false;

                showContent();
            } else {
                isConnError = true;
                received = true;

                showContent();
            }
        }

        private void storeForOffline(ArrayList<ChangeCancelation> changeCancellations) {
            QuavaniaPurchase.get().getActiveAppUser().setPerformanceChanges(getTicketPackage(), changeCancellations);
            QuavaniaPurchase.get().notifyAppUserChanged();
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();

            // Falls back to the list stored by an earlier successful load; with none stored, the
            // error view with its reload button is shown.
            ArrayList<ChangeCancelation> changeCancelations = QuavaniaPurchase.get().getActiveAppUser().getPerformanceChangeCancelation(getTicketPackage());

            if (changeCancelations != null) items = changeCancelations;
            else isConnError = true;

            received = true;

            showContent();
        }
    }
}
