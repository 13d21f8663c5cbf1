package sk.quavania.android.purchase.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.Date;

import sk.quavania.android.purchase.R;

public class Utils extends sk.quavania.library.utils.Utils {

    /**
     * Returns "today" for same-day dates; otherwise it returns the whole days until the date.
     * Integer division truncates, so 36 hours ahead gives 1.
     */
    public static String convertToFutureString(Context context, Date date){

        final int currentDateInSeconds = (int) (Utils.getCurrentDateUTC() / 1000);
        final int dateInSeconds = (int) (date.getTime() / 1000);

        int timeDiff = dateInSeconds - currentDateInSeconds;

        timeDiff /= 60;

        timeDiff /= 60;

        timeDiff /= 24;

        int days = timeDiff;

        // A same-day date returns the today text even when the computed days would be nonzero.
        if(Utils.isToday(date)){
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
        // The package: URI opens this app's own details screen in the system settings.
        i.setData(Uri.parse("package:" + context.getPackageName()));

        return i;
    }
}
