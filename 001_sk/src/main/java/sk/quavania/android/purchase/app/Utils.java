/*
 * Adds two app helpers to the library Utils: a text telling how many calendar days remain until a
 * date, and an intent that opens this app's page in the system settings.
 */
package sk.quavania.android.purchase.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.Calendar;
import java.util.Date;

import sk.quavania.android.purchase.R;

public class Utils extends sk.quavania.library.utils.Utils {

    /**
     * Returns "today" for same-day and past dates; otherwise it returns the calendar days until the
     * date, so tomorrow gives 1 however few hours away it is.
     */
    public static String convertToFutureString(Context context, Date date){

        Calendar today = Calendar.getInstance();
        // Midnight is set in the calendar's default time zone, starting from the current UTC time
        // the library returns.
        today.setTimeInMillis(Utils.getCurrentDateUTC());
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        // For example, a date 36 hours after today's midnight gives 1.5 days, which floors to 1.
        int days = (int) Math.floor((date.getTime() - today.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));

        if(Utils.isToday(date) || days < 0){
            return context.getString(R.string.quavania_my_tickets_date_today);
        }
        else{
            String text = context.getText(R.string.quavania_my_tickets_date_in_x_days).toString();

            text = text.replace("{days}", String.valueOf(days));

            return text;
        }
    }

    public static Intent getIntentForApplicationSetting( Context context){
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The "package:" URI selects this app's details screen. NEW_TASK lets a context that is
        // not an activity start the intent.
        i.setData(Uri.parse("package:" + context.getPackageName()));

        return i;
    }
}
