/*
 * Decides whether data last updated at a given time is stale. It also saves and restores that time
 * in a Bundle as epoch milliseconds.
 */
package sk.quavania.android.purchase.app;

import android.os.Bundle;

import java.util.Calendar;
import java.util.Date;

public class NeedUpdateChecker {

    private static final String KEY_BUNDLE = "needUpdateCheckerDate";

    public static boolean needUpdate(Date lastUpdate) {
        // With no recorded update, it reports that no refresh is needed.
        if(lastUpdate == null) {
            return false;
        }
        Calendar date = Calendar.getInstance();
        date.setTime(lastUpdate);
        // Example: last update 10:30, now 11:45. 11:30 is before now, so it returns true. If now
        // were 11:00, the day check below decides instead.
        date.add(Calendar.HOUR_OF_DAY, 1);
        if(date.getTime().before(new Date())) {
            return true;
        }
        int pastDayOfWeek = date.get(Calendar.DAY_OF_WEEK);
        int currentDayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Compares weekdays of the shifted time and today. For example, 23:30 Monday shifts to
        // 00:30 Tuesday, so at 23:50 Monday it returns true.
        return pastDayOfWeek != currentDayOfWeek;
    }

    public static void storeUpdate(Bundle bundle, Date date) {
        if(date != null) {
            bundle.putLong(KEY_BUNDLE, date.getTime());
        }
    }

    public static Date restoreUpdate(Bundle bundle) {
        // A missing key yields null, which needUpdate treats as no update needed.
        if(bundle == null || bundle.containsKey(KEY_BUNDLE) == false) {
            return null;
        }
        return new Date(bundle.getLong(KEY_BUNDLE));
    }
}
