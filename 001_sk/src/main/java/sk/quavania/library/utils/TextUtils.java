/*
 * Puts a tappable phrase into a sentence. Both public methods resolve the sentence from a resource
 * and pass it to setClickableText. That method swaps the placeholder for the phrase and covers it
 * with the click span, plus a colour span when a colour is given.
 */
package sk.quavania.library.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Text helpers for views.
 */
public class TextUtils
{
   /**
    * Sets the text of textRes, with the placeholder replaced by the text of clickableTextRes, which taps
    * run clickableSpan on.
    */
   public static void updateTextWithClickableText(Context context, TextView textView, int textRes, int clickableTextRes, String placeholder, ClickableSpan clickableSpan)
   {
      // Passing null for the colour leaves the text's own colour on the phrase.
      setClickableText(textView, context.getString(textRes), context.getString(clickableTextRes), placeholder, clickableSpan, null);
   }

   /**
    * Same, with the given clickable text shown in linkColor.
    */
   public static void updateTextWithClickableText(Context context, TextView textView, int textRes, String clickableText, String placeholder, ClickableSpan clickableSpan, int linkColor)
   {
      setClickableText(textView, context.getString(textRes), clickableText, placeholder, clickableSpan, linkColor);
   }

   private static void setClickableText(TextView textView, String text, String clickableText, String placeholder, ClickableSpan clickableSpan, Integer linkColor)
   {
      // Only the first placeholder is replaced. Without one, the plain text is set and no span or
      // movement method is added.
      int start = text.indexOf(placeholder);
      if (start < 0)
      {
         textView.setText(text);
         return;
      }
      SpannableString spannable = new SpannableString(text.substring(0, start) + clickableText + text.substring(start + placeholder.length()));
      // The span bounds refer to the new text; "Accept the {link}." with "terms" gives start 11
      // and end 16.
      int end = start + clickableText.length();
      spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      if (linkColor != null)
         spannable.setSpan(new ForegroundColorSpan(linkColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      textView.setText(spannable);
      // Without LinkMovementMethod the view would not pass taps to the ClickableSpan.
      textView.setMovementMethod(LinkMovementMethod.getInstance());
   }
}
