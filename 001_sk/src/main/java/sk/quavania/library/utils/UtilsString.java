package sk.quavania.library.utils;

/**
 * String helpers.
 */
public class UtilsString
{
   /**
    * base and part joined with ", "; part alone when base is empty, base alone when part is empty.
    */
   public static String appendToString(String base, String part)
   {
      if (part == null || part.isEmpty())
         return base;
      if (base == null || base.isEmpty())
         return part;
      return base + ", " + part;
   }
}
