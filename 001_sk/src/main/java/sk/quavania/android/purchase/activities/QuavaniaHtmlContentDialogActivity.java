/*
 * Shows an HTML string passed by the caller in a WebView inside the dialog frame. Both start
 * overloads build the same intent through the private getIntent helper, and onCreate reads the
 * string back under KEY_HTML.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import sk.quavania.android.purchase.app.DialogActivity;
import sk.quavania.android.purchase.app.Fragment;

/**
 * Dialog that shows the HTML text it is started with, with a close button. Nothing is requested.
 */
public class QuavaniaHtmlContentDialogActivity extends DialogActivity {

    private static final String KEY_HTML = "html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // With a null base URL, relative links in the HTML have nothing to resolve against.
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra(KEY_HTML), "text/html", "UTF-8", null);
        setContentView(webView);

        // All dialog buttons are hidden first, and then only the close button is shown again; the
        // reverse order would leave it hidden.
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
     * Takes a Context and a String, so it does not clash with the no-argument getIntent that
     * onCreate calls.
     */
    private static Intent getIntent(Context context, String html) {
        Intent intent = new Intent(context, QuavaniaHtmlContentDialogActivity.class);
        intent.putExtra(KEY_HTML, html);
        return intent;
    }

    public static void start(Activity activity, String html) {
        activity.startActivity(getIntent(activity, html));
    }

    public static void start(Fragment fragment, String html) {
        fragment.startActivity(getIntent(fragment.getActivity(), html));
    }
}
