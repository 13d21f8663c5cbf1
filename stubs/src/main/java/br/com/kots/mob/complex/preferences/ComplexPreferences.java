package br.com.kots.mob.complex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Stand-in for the ComplexPreferences library (not served by a registry): objects kept as Gson JSON in
 * SharedPreferences, with only the members the project calls.
 */
public class ComplexPreferences
{
   private static final Gson GSON = new Gson();

   private final SharedPreferences preferences;
   private final SharedPreferences.Editor editor;

   public ComplexPreferences(Context context, String name, int mode)
   {
      preferences = context.getSharedPreferences(name, mode);
      editor = preferences.edit();
   }

   public void putObject(String key, Object object)
   {
      if (object == null)
         throw new IllegalArgumentException("null object for key " + key);
      editor.putString(key, GSON.toJson(object));
   }

   public void removeObject(String key)
   {
      editor.remove(key);
   }

   public void commit()
   {
      editor.commit();
   }

   /**
    * The stored object, or null when the key is absent.
    *
    * @throws IllegalArgumentException when the stored JSON does not fit the class
    */
   public <T> T getObject(String key, Class<T> type)
   {
      String json = preferences.getString(key, null);
      if (json == null)
         return null;
      try
      {
         return GSON.fromJson(json, type);
      } catch (JsonParseException e)
      {
         throw new IllegalArgumentException("Stored object " + key + " is not a " + type.getName(), e);
      }
   }
}
