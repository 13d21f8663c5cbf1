package sk.quavania.library;

import android.content.Context;
import android.widget.ImageView;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import java.util.HashMap;
import java.util.Map;

import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestTask;
import sk.quavania.library.connection.Response;
import sk.quavania.library.ui.CustomFont.CustomFontable;

/**
 * Base of the SDK singleton: application context, locality, the app preferences holding the logged-in
 * user, the image loader, and the requests with their headers.
 * <p>
 * Every request carries each entry of requestStaticHeaders as an HTTP header, read when the request is
 * sent, and with a logged-in user also "Authorization: Bearer &lt;token&gt;" (see connection.Connection).
 * The user is restored once at creation (restoreActiveAppUser) and stored after every change
 * (storeActiveAppUser); both hooks do nothing here, the subclass decides what it stores.
 */
public class QuavaniaLibrary
{
   private static final String PREFERENCES_NAME = "quavania_library";

   protected static QuavaniaLibrary singleton;

   protected HashMap<String, String> requestStaticHeaders = new HashMap<>();
   protected ActiveAppUser activeAppUser;

   private Context context;
   private Locality locality;
   private ComplexPreferences appPreferences;
   private QuavaniaImageLoader imageLoader;
   private CustomFontable customFontable;

   protected QuavaniaLibrary(Context context, Locality locality)
   {
      this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
      this.locality = locality;
      this.appPreferences = new ComplexPreferences(this.context, PREFERENCES_NAME, Context.MODE_PRIVATE);
      this.imageLoader = new QuavaniaImageLoader(this.context);
      restoreActiveAppUser();
   }

   public static QuavaniaLibrary get()
   {
      if (singleton == null)
         throw new QuavaniaException(QuavaniaException.ErrorCode.LibraryNotCreated);
      return singleton;
   }

   /**
    * Headers of every request: the static headers and, with a logged-in user, its token. Empty before
    * the library is created.
    */
   public static Map<String, String> getRequestHeaders()
   {
      HashMap<String, String> headers = new HashMap<>();
      QuavaniaLibrary library = singleton;
      if (library != null)
      {
         if (library.requestStaticHeaders != null)
            headers.putAll(library.requestStaticHeaders);
         ActiveAppUser user = library.activeAppUser;
         if (user != null && user.getToken() != null)
            headers.put("Authorization", "Bearer " + user.getToken());
      }
      return headers;
   }

   public Context getContext()
   {
      return context;
   }

   public Locality getLocality()
   {
      return locality;
   }

   protected ComplexPreferences getAppPreferences()
   {
      return appPreferences;
   }

   public CustomFontable getCustomFontable()
   {
      return customFontable;
   }

   protected void setCustomFontable(CustomFontable customFontable)
   {
      this.customFontable = customFontable;
   }

   /**
    * Sends the request on its own thread; the callback gets the Response on the main thread.
    */
   public void makeRequest(Request request, final RequestCallback callback)
   {
      new RequestTask(request).run(new RequestTask.RequestTaskCallback()
      {
         @Override
         public void onRequestTaskFinished(Response response)
         {
            callback.onResponseReady(response);
         }
      });
   }

   public interface RequestCallback
   {
      void onResponseReady(Response response);
   }

   // region images
   public QuavaniaImageLoader getImageLoader()
   {
      return imageLoader;
   }

   public void loadImage(String url, ImageView view)
   {
      imageLoader.displayImage(url, view);
   }
   // endregion

   // region user
   public ActiveAppUser getActiveAppUser()
   {
      return activeAppUser;
   }

   public boolean isActiveAppUser()
   {
      return activeAppUser != null;
   }

   public void setActiveAppUser(ActiveAppUser activeAppUser)
   {
      this.activeAppUser = activeAppUser;
      notifyAppUserChanged();
   }

   public void removeActiveAppUser()
   {
      this.activeAppUser = null;
      notifyAppUserChanged();
   }

   /**
    * Stores the user after its data were changed.
    */
   public void notifyAppUserChanged()
   {
      storeActiveAppUser();
   }

   protected void storeActiveAppUser()
   {
   }

   protected void restoreActiveAppUser()
   {
   }
   // endregion
}
