/*
 * Shows a CMS web page in a dialog screen. It fetches the page from the server by alias or numeric
 * id, shows a loading layout until the reply arrives, then switches to a layout that holds a
 * WebPageFragment. The flags requested and received are kept in the saved state, so showContent
 * neither repeats the request nor forgets that the page arrived. Replies reach onResponse, which
 * passes matching ones to GetWebPageTask; its success path stores the page, sets received and
 * calls showContent again.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.app.DialogActivity;
import sk.quavania.android.purchase.entities.WebPage;
import sk.quavania.android.purchase.fragments.WebPageFragment;
import sk.quavania.library.connection.Connection;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.utils.Const;

public class QuavaniaArticleWebPageDialogActivity extends DialogActivity {

    /**
     * Base address for page requests; requestForWebPage appends the alias or the id, e.g. id 12
     * gives a path ending in cms/12.
     */
    private static final String URL_GET_WEB_PAGE = Const.SERVER + "cms/";
    /**
     * Tags the page request so onResponse can pick its reply out from any other reply the base
     * class delivers.
     */
    private static final int GET_WEB_PAGE_REQUEST_CODE = 444;

    private static final String KEY_WEB_PAGE = "webPage";
    private static final String KEY_WEB_ID = "webId";
    /**
     * Public, unlike the other keys; start(Activity, String) fills it.
     */
    public static final String KEY_WEB_ALIAS = "webAlias";

    private int webId;
    private String webAlias;
    private WebPage webPage;
    private WebPageFragment webPageFragment;
    /**
     * Both flags are saved with the instance state; showContent reads them to decide whether to
     * send a request and which layout to show.
     */
    private boolean requested;
    private boolean received;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restore runs first because showContent reads the flags and the alias that restore sets.
        restore(savedInstanceState);
        showContent();
        initButtons();
    }

    /**
     * On a fresh start the extras are read in the order page, id, alias, so an explicit id
     * overrides the id taken from a passed page.
     */
    private void restore(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            webPage = savedInstanceState.getParcelable(KEY_WEB_PAGE);
            requested = savedInstanceState.getBoolean("requested");
            received = savedInstanceState.getBoolean("received");
            webAlias = savedInstanceState.getString(KEY_WEB_ALIAS);

        } else if (getIntent() != null) {
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(KEY_WEB_PAGE)) {
                webPage = getIntent().getExtras().getParcelable(KEY_WEB_PAGE);
                webId = webPage.getId();
            }
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(KEY_WEB_ID)) {
                webId = getIntent().getExtras().getInt(KEY_WEB_ID);
            }
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(KEY_WEB_ALIAS)) {
                webAlias = getIntent().getExtras().getString(KEY_WEB_ALIAS);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_WEB_ID, webId);
        outState.putParcelable(KEY_WEB_PAGE, webPage);
        outState.putBoolean("requested", requested);
        outState.putBoolean("received", received);
        outState.putString(KEY_WEB_ALIAS, webAlias);
    }

  private void initButtons() {
      hideButtons();
      getCloseButton().setVisibility(View.VISIBLE);
      getCloseButton().setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              finish();
          }
      });
  }

    /**
     * requested is saved, so at most one request goes out across recreations; the layout depends
     * only on received.
     */
    private void showContent() {
        if (!requested) {
            requestForWebPage();
            requested = true;
        }

        if (!received) {
            setContentView(R.layout.loading_inverse);
        } else {
            setContentView(R.layout.buy_tickets_web_page_activity_main);
            initContent();
        }
    }

    private void requestForWebPage() {
        // An alias takes precedence over the id; with neither extra given, webId keeps its default
        // 0 and the path ends in 0.
        String webIdValue = webAlias != null ? webAlias : String.valueOf(webId);
        Request request = new Request(URL_GET_WEB_PAGE + webIdValue, WebPage.class);
        // Locality comes from the shared QuavaniaPurchase singleton.
        request.addUrlParam("locality", QuavaniaPurchase.get().getLocality().getServerParam());
        request.setRequestCode(GET_WEB_PAGE_REQUEST_CODE);
        makeRequest(request);
    }

    private void initContent() {
        // The fragment is looked up by tag first, so a fragment the fragment manager restored
        // after recreation is reused and not added a second time.
        webPageFragment = (WebPageFragment) getSupportFragmentManager().findFragmentByTag("webPageFragment");
        if (webPageFragment == null) {
            webPageFragment = new WebPageFragment();
            webPageFragment.setWebPage(webPage);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.holder, webPageFragment, "webPageFragment");
            // commitAllowingStateLoss lets the transaction run even after state was saved, e.g.
            // when the reply lands while the screen is in the background.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onResponse(Response response) {
        // Replies with any other request code are ignored here and not passed to the base class.
        if (response.getRequest().getRequestCode() == GET_WEB_PAGE_REQUEST_CODE) {
            new GetWebPageTask(response).run();
        }
    }

    private class GetWebPageTask extends Connection.ResponseTask {

        public GetWebPageTask(Response response) {
            super(response);
        }

        @Override
        protected void onResultOk(ResponseObject content) {
            // The server copy replaces any page that was passed in the intent.
            webPage = (WebPage) content.getReturnedObject();
            received = true;
            // On this second call requested is already true, so no new request goes out; only the
            // layout switches to the page.
            showContent();

        }

        @Override
        protected void onConnectionError() {
            // The error handlers add nothing to the base behaviour; received stays false and this
            // screen does not change its layout.
            super.onConnectionError();
        }

        @Override
        protected void onResultError(ResultStatus resultStatus) {
            super.onResultError(resultStatus);
        }
    }

    /**
     * Opens the page by numeric id; restore reads it from the KEY_WEB_ID extra.
     */
    public static void start(Activity activity, int webId) {
        Intent intent = new Intent(activity, QuavaniaArticleWebPageDialogActivity.class);
        intent.putExtra(KEY_WEB_ID, webId);

        activity.startActivity(intent);
    }
    /**
     * Opens the page by alias, which requestForWebPage prefers over any id.
     */
    public static void start(Activity activity, String webAlias) {
        Intent intent = new Intent(activity, QuavaniaArticleWebPageDialogActivity.class);
        intent.putExtra(KEY_WEB_ALIAS, webAlias);

        activity.startActivity(intent);
    }

}
