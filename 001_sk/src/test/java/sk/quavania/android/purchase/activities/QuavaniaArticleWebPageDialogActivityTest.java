package sk.quavania.android.purchase.activities;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.StandInHost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuavaniaArticleWebPageDialogActivityTest extends StandInHost {

   private static String shownPage(final QuavaniaArticleWebPageDialogActivity dialog) throws InterruptedException {
      // The holder and a WebView inside it may appear only after setup, so both are polled for.
      await(() -> dialog.findViewById(R.id.holder) != null && findWebView(dialog.findViewById(R.id.holder)) != null);
      return shadowOf(findWebView(dialog.findViewById(R.id.holder))).getLastLoadDataWithBaseURL().data;
   }

   /**
    * Depth-first search that returns the first WebView in child order, or null if the tree has
    * none.
    */
   private static WebView findWebView(View view) {
      if (view instanceof WebView)
         return (WebView) view;
      if (view instanceof ViewGroup)
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null)
               return found;
         }
      return null;
   }

   @Test
   public void byAliasShowsTheStandInsPage() throws Exception {
      // start records its intent on host; started() hands it to the dialog built here.
      QuavaniaArticleWebPageDialogActivity.start(host, "GTC");
      QuavaniaArticleWebPageDialogActivity dialog = Robolectric.buildActivity(QuavaniaArticleWebPageDialogActivity.class, started()).setup().get();

      String page = shownPage(dialog);
      assertTrue(page, page.contains("Terms and conditions") && page.contains("a paid ticket is not refunded"));
   }
}
