package sk.quavania.android.purchase.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import sk.quavania.android.purchase.app.Fragment;
import sk.quavania.android.purchase.entities.WebPage;

/**
 * Shows a web page: its title as a heading above its HTML body. The page is handed in by setter,
 * so it is kept in the saved state to survive recreation.
 */
public class WebPageFragment extends Fragment {

    private static final String KEY_WEB_PAGE = "webPage";

    private WebPage webPage;

    public void setWebPage(WebPage webPage) {
        this.webPage = webPage;
    }

    @Override
    protected void onCreateLayout(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            webPage = savedInstanceState.getParcelable(KEY_WEB_PAGE);
        }
        WebView webView = new WebView(getActivity());
        String title = webPage.getTitle() != null ? "<h2>" + TextUtils.htmlEncode(webPage.getTitle()) + "</h2>" : "";
        String content = webPage.getContent() != null ? webPage.getContent() : "";
        webView.loadDataWithBaseURL(null, title + content, "text/html", "UTF-8", null);
        setContentView(webView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_WEB_PAGE, webPage);
    }
}
