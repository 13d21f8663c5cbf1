package sk.quavania.library.utils;

import android.content.Context;
import android.graphics.Color;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers; the app's own Utils extends this class.
 */
public class Utils
{
   /** Colour of a missing or unreadable colour string. */
   public static final int DEFAULT_COLOR = Color.GRAY;

   /**
    * A server colour "#RRGGBB" or "#AARRGGBB", with or without "#"; DEFAULT_COLOR for null or anything else.
    */
   public static int parseColor(String color)
   {
      if (color == null || color.trim().isEmpty())
         return DEFAULT_COLOR;
      String value = color.trim();
      if (!value.startsWith("#"))
         value = "#" + value;
      try
      {
         return Color.parseColor(value);
      } catch (IllegalArgumentException e)
      {
         return DEFAULT_COLOR;
      }
   }

   /**
    * Epoch seconds of the date.
    */
   public static long getTimestampFromDate(Date date)
   {
      return date.getTime() / 1000;
   }

   /**
    * Formats epoch seconds with the pattern in the device time zone.
    */
   public static String convertTimestamp(long timestamp, String pattern)
   {
      return new SimpleDateFormat(pattern).format(new Date(timestamp * 1000));
   }

   /**
    * Now, in epoch milliseconds.
    */
   public static long getCurrentDateUTC()
   {
      return System.currentTimeMillis();
   }

   /**
    * Whether the date falls on today's calendar day in the device time zone.
    */
   public static boolean isToday(Date date)
   {
      Calendar today = Calendar.getInstance();
      Calendar day = Calendar.getInstance();
      day.setTime(date);
      return today.get(Calendar.YEAR) == day.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
   }

   public static int getScreenWidth(Context context)
   {
      return context.getResources().getDisplayMetrics().widthPixels;
   }

   public static int convertPixelsToDp(Context context, int px)
   {
      return (int) (px / context.getResources().getDisplayMetrics().density);
   }
}
