/*
 * Sets the purchase library up as one process-wide instance that links the host app, the server
 * and the screens. create builds it once from a Builder and a host callback, and get hands it out
 * afterwards. Ticket requests queue weakly held listeners and start a sync service, which reports
 * back through notifyTicketsChanged. Event requests queue listeners, keep at most one server call
 * in flight, and turn each returned performance into an Event. The host callback can supply login
 * and my-tickets intents and a payment result view.
 */
package sk.quavania.android.purchase;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import sk.quavania.android.purchase.activities.QuavaniaMyTicketsActivity;
import sk.quavania.android.purchase.app.SyncMyTicketsService;
import sk.quavania.android.purchase.app.QuavaniaLoginFromAppTokenService;
import sk.quavania.android.purchase.app.Utils;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Performance.PerformanceCurrentState;
import sk.quavania.android.purchase.entities.simple.Event;
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.android.purchase.entities.simple.Venue;
import sk.quavania.library.Locality;
import sk.quavania.library.QuavaniaException;
import sk.quavania.library.QuavaniaLibrary;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.ui.CustomFont.CustomFontable;
import sk.quavania.library.utils.Const;

public class QuavaniaPurchase extends QuavaniaLibrary
{
   /**
    * Each call replaces {locality} with the current locality's server parameter; the other query
    * values stay fixed.
    */
   private static final String URL_GET_PERFORMANCES = Const.SERVER + "performance/quickpurchaseout?purpose=www&minimal=true&locality={locality}";
   private static final int REQUEST_CODE_GET_PERFORMANCES = 10;

   /**
    * Host hooks whose methods may return null; the getters below handle the null case.
    */
   private QuavaniaPurchaseCallback callback;
   private int styleResId;
   private int dialogActivityStyleResId;
   private boolean showPriceCategoryName;
   private int partnerId;

   /**
    * Listeners waiting for the next tickets sync. They are held weakly, so a listener with no
    * other references can be collected and is then skipped.
    */
   private ArrayList<WeakReference<MyTicketsChangeListener>> myTicketsChangeListeners = new ArrayList<>();
   private boolean myTicketsLoading = false;

   private ArrayList<GetEventsListener> getEventsListeners = new ArrayList<>();
   /**
    * True from the moment a performances call is issued until its response is handled; while it is
    * true, new listeners only join the queue.
    */
   private boolean getEventsLoading;

   /**
    * initPartnerId must run before initRequestStaticHeaders, because the headers include idpartner
    * only when partnerId is already nonzero.
    */
   private QuavaniaPurchase(Context context, QuavaniaPurchase.Builder builder, QuavaniaPurchaseCallback callback)
   {
      super(context, builder.getLocality());

      this.styleResId = builder.getActivityStyleResId();
      this.dialogActivityStyleResId = builder.getDialogActivityStyleResId();
      this.showPriceCategoryName = builder.showPriceCategoryName();
      setCustomFontable(builder.getCustomFontable());

      initPartnerId();
      initRequestStaticHeaders();

      this.callback = callback;
   }

   /**
    * This overload always throws BadCreateMethod, so the library can only be built through the
    * Builder overload.
    */
   public static void create(Context context, Locality locality)
   {
      throw new QuavaniaException(QuavaniaException.ErrorCode.BadCreateMethod);
   }

   /**
    * Only one instance is allowed: a second call throws LibraryAlreadyCreated, and get throws
    * LibraryNotCreated until this has run.
    */
   public static void create(@NonNull Context context, @NonNull QuavaniaPurchase.Builder builder, @NonNull QuavaniaPurchaseCallback callback) throws QuavaniaException
   {
      if (singleton != null)
         throw new QuavaniaException(QuavaniaException.ErrorCode.LibraryAlreadyCreated);
      singleton = new QuavaniaPurchase(context, builder, callback);
   }

   public static QuavaniaPurchase get() throws QuavaniaException
   {
      if (singleton == null)
         throw new QuavaniaException(QuavaniaException.ErrorCode.LibraryNotCreated);
      return (QuavaniaPurchase) singleton;
   }

   // region requests
   private void initRequestStaticHeaders()
   {
      // Replaces the whole map, so headers added by an earlier setRequestStaticHeaders call are
      // dropped each time this runs.
      this.requestStaticHeaders = new HashMap<>();

      Locale current = getContext().getResources().getConfiguration().locale;
      String lang = current.getLanguage();
      requestStaticHeaders.put("lang", lang);
      // If the package info lookup fails, only the version header is left out and the remaining
      // headers are still set.
      try
      {
         int versionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
         requestStaticHeaders.put("x-api-client-version", String.valueOf(versionCode));
      } catch (PackageManager.NameNotFoundException e)
      {
         e.printStackTrace();
      }
      requestStaticHeaders.put("api-access-header", "YOUR_API_ACCESS_KEY");
      // Zero is also the value left when the manifest has no partner metadata, so in that case the
      // header is absent.
      if (partnerId != 0)
         requestStaticHeaders.put("idpartner", String.valueOf(partnerId));
   }

   /**
    * Rebuilds the defaults first and then overlays the given entries, so a key such as lang in the
    * argument wins, and extras from an earlier call do not carry over.
    */
   public void setRequestStaticHeaders(HashMap<String, String> requestStaticHeaders)
   {
      initRequestStaticHeaders();
      this.requestStaticHeaders.putAll(requestStaticHeaders);
   }
   // endregion

   // region user login (optional)
   protected void storeActiveAppUser()
   {
      // Writes a presence flag and the user object in one commit; restoreActiveAppUser reads the
      // object only when the flag is true.
      ComplexPreferences pref = getAppPreferences();
      pref.putObject("isPurchaseAppUser", activeAppUser != null);
      if (activeAppUser != null)
         pref.putObject("purchaseAppUser", getActiveAppUser());
      else
         pref.removeObject("purchaseAppUser");
      pref.commit();
   }

   protected void restoreActiveAppUser()
   {
      // A missing flag comes back as null and counts as no stored user.
      Boolean isUser = getAppPreferences().getObject("isPurchaseAppUser", Boolean.class);
      if (isUser != null && isUser)
      {
         try
         {
            activeAppUser = getAppPreferences().getObject("purchaseAppUser", ActiveAppUser.class);
         } catch (IllegalArgumentException e)
         {
            e.printStackTrace();

            removeActiveAppUser();
         }
      }
   }

   @Override
   public ActiveAppUser getActiveAppUser()
   {
      return (ActiveAppUser) activeAppUser;
   }

   /**
    * The login runs in the service, and nothing is returned here.
    */
   public void performUserLogIn(Context context, String email, String appToken)
   {
      QuavaniaLoginFromAppTokenService.start(context, email, appToken);
   }
   // endregion

   private void initPartnerId()
   {
      // Reads an int from the app's manifest meta-data and falls back to 0 when there is no
      // bundle, the key is missing, or the lookup fails.
      ApplicationInfo app = null;
      try
      {
         app = getContext().getPackageManager().getApplicationInfo(
                 getContext().getPackageName(), PackageManager.GET_META_DATA);
         Bundle bundle = app.metaData;
         this.partnerId = bundle != null ? bundle.getInt("sk.quavania.app.partnerid", 0) : 0;

      } catch (PackageManager.NameNotFoundException e)
      {
         e.printStackTrace();
         this.partnerId = 0;
      }
   }

   public int getPartnerId()
   {
      return partnerId;
   }

   public int getStyleResId()
   {
      return styleResId;
   }

   public void setStyleResId(int styleResId)
   {
      this.styleResId = styleResId;
   }

   public int getDialogActivityStyleResId()
   {
      return dialogActivityStyleResId;
   }

   public void setDialogActivityStyleResId(int dialogActivityStyleResId)
   {
      this.dialogActivityStyleResId = dialogActivityStyleResId;
   }

   /**
    * The callback is asked again on every call; an intent that is not null turns native login on.
    */
   public boolean useNativeLogin()
   {
      return callback.getNativeLoginIntent(getContext()) != null;
   }

   public Intent getNativeLoginIntent()
   {
      return callback.getNativeLoginIntent(getContext());
   }

   /**
    * Falls back to the built-in tickets screen when the host returns no intent.
    */
   public Intent getMyTicketsIntent(Context context)
   {
      Intent intent = callback.getMyTicketsIntent(context);
      if (intent == null)
         intent = new Intent(context, QuavaniaMyTicketsActivity.class);
      return intent;
   }

   public boolean showPriceCategoryName()
   {
      return showPriceCategoryName;
   }

   public View createPaymentResultView(Context context, LayoutInflater layoutInflater, ViewGroup parent, boolean payed)
   {
      return callback.createPaymentResultView(context, layoutInflater, parent, payed);
   }

   /**
    * Null when nobody is signed in, and also null for a signed-in user whose tickets were never
    * set.
    */
   public ArrayList<TicketPackage> getTickets()
   {
      if (!isActiveAppUser()) return null;
      else
         return getActiveAppUser().getTickets();
   }

   /**
    * Every call queues its listener. The service starts only when it is not already syncing, so
    * listeners that ask during one sync share that sync's result.
    */
   public void requestMyTickets(MyTicketsChangeListener myTicketsChangeListener)
   {
      myTicketsChangeListeners.add(new WeakReference<>(myTicketsChangeListener));
      myTicketsLoading = true;
      if (!SyncMyTicketsService.isSyncing())
         SyncMyTicketsService.start(getContext());
   }

   public boolean isMyTicketsLoading()
   {
      return myTicketsLoading;
   }

   /**
    * Hands the current list to every listener that is still reachable and empties the queue, so
    * each request is answered once; collected listeners are dropped without a call.
    */
   private void onSyncTicketsFinished()
   {
      myTicketsLoading = false;
      Iterator<WeakReference<MyTicketsChangeListener>> it = myTicketsChangeListeners.iterator();
      while (it.hasNext())
      {
         WeakReference<MyTicketsChangeListener> weakReference = it.next();
         MyTicketsChangeListener listener = weakReference.get();
         if (listener != null)
            listener.onMyTicketsReady(QuavaniaPurchase.get().getTickets());
         it.remove();
      }
   }


   public interface MyTicketsChangeListener
   {
      void onMyTicketsReady(@Nullable ArrayList<TicketPackage> ticketPackages);
   }

   /**
    * Does nothing when no user is signed in, and then queued listeners stay waiting and
    * myTicketsLoading stays true. Otherwise it stores the list, reports the user change, and then
    * releases the listeners.
    */
   public void notifyTicketsChanged(ArrayList<TicketPackage> ticketPackages)
   {
      if (QuavaniaPurchase.get().isActiveAppUser())
      {
         QuavaniaPurchase.get().getActiveAppUser().setTickets(ticketPackages);
         QuavaniaPurchase.get().notifyAppUserChanged();
         onSyncTicketsFinished();
      }
   }

   // PERFORMANCES
   public void requestEvents(GetEventsListener getEventsListener)
   {
      // The listener is queued before the check, so one that arrives during a running call is
      // answered by that call's response.
      getEventsListeners.add(getEventsListener);
      if(!getEventsLoading)
      {
         getEventsLoading = true;
         requestEvents();
      }
   }

   private void requestEvents()
   {
      String url = URL_GET_PERFORMANCES.replace("{locality}", QuavaniaPurchase.get().getLocality().getServerParam());
      Request request = new Request(url, REQUEST_CODE_GET_PERFORMANCES, Request.METHOD_GET, Performance[].class);
      makeRequest(request, new RequestCallback()
      {
         @Override
         public void onResponseReady(Response response)
         {
            ArrayList<Event> events = new ArrayList<>();
            // A nonzero result or a null array leaves the list empty, so listeners always receive
            // a list that is not null.
            if (response.getResult() == 0)
            {
               Performance[] performancesArray = (Performance[]) response.getResponseObject().getReturnedObject();
               if (performancesArray != null)
               {
                  ArrayList<Performance> performances = new ArrayList<>(Arrays.asList(performancesArray));
                  for (Performance performance : performances)
                  {
                     Event event = buildEvent(performance);
                     events.add(event);
                  }
               }
            }

            // Cleared before the callbacks run, which lets a request made inside a callback start
            // its own server call.
            getEventsLoading = false;

            // notify listeners; a listener may ask again from its callback, which joins the next request
            Iterator<GetEventsListener> it = new ArrayList<>(getEventsListeners).iterator();
            // Iterating over a copy lets callbacks add listeners without a
            // ConcurrentModificationException. Each notified listener is then removed from the
            // live list by object.
            while(it.hasNext())
            {
               GetEventsListener listener = it.next();
               listener.onEventsReady(events);
               getEventsListeners.remove(listener);
            }
         }
      });
   }

   private Event buildEvent(Performance performance)
   {
      Event event = new Event();
      event.setId(performance.getID());
      event.setName(performance.getEventName());
      event.setImageUrl(performance.getImageUrl());

      //Date
      String dateString = performance.getFormattedDatetimeDescription();
      // The server's description is preferred; otherwise the begin time is formatted as day and
      // month without leading zeros plus 24-hour time. In both cases a relative phrase is appended
      // in parentheses.
      if (dateString == null || dateString.isEmpty())
         dateString = Utils.convertTimestamp(Utils.getTimestampFromDate(performance.getBegin()), "d.M.yyyy HH:mm");
      dateString += " (" + Utils.convertToFutureString(QuavaniaPurchase.get().getContext(), performance.getBegin()) + ")";
      event.setDateFormatted(dateString);
      event.setDate(performance.getBegin());

      event.setPlaceFormatted(performance.getVenue().getName());
      // A state other than Normal shows its own description, a normal performance without quick
      // purchase shows the web-only text, and only a normal quick-purchase performance gets no
      // status.
      if (performance.getCurrentState() != PerformanceCurrentState.Normal)
         event.setStatus(performance.getCurrentState().getDescription(getContext()));
      else if (!performance.hasQuickPurchase())
         event.setStatus(getContext().getString(R.string.performance_current_state_web_only));
      else
         event.setStatus(null);

      // Copies the venue field by field into the simple entity and reduces the city to its name.
      Venue venue = new Venue();
      venue.setId(performance.getVenue().getID());
      venue.setName(performance.getVenue().getName());
      venue.setAddress(performance.getVenue().getAddress());
      venue.setCity(performance.getVenue().getCity().getName());
      venue.setPostalCode(performance.getVenue().getPostalCode());
      venue.setLongitude(performance.getVenue().getLongitude());
      venue.setLatitude(performance.getVenue().getLatitude());
      event.setVenue(venue);

      return event;
   }

   public interface GetEventsListener
   {
      void onEventsReady(@NonNull ArrayList<Event> events);
   }

   // region builder
   public static class Builder
   {
      /**
       * Passed to the superclass constructor, and stays null if never set.
       */
      private Locality locality;
      private int activityStyleResId;
      private int dialogActivityStyleResId;
      private boolean showPriceCategoryName;
      private CustomFontable customFontable;

      public Locality getLocality()
      {
         return locality;
      }

      public Builder setLocality(Locality locality)
      {
         this.locality = locality;
         return this;
      }

      public int getActivityStyleResId()
      {
         return activityStyleResId;
      }

      public Builder setActivityStyleResId(int activityStyleResId)
      {
         this.activityStyleResId = activityStyleResId;
         return this;
      }

      public int getDialogActivityStyleResId()
      {
         return dialogActivityStyleResId;
      }

      public Builder setDialogActivityStyleResId(int dialogActivityStyleResId)
      {
         this.dialogActivityStyleResId = dialogActivityStyleResId;
         return this;
      }

      public Builder setShowPriceCategoryName(boolean showPriceCategoryName)
      {
         this.showPriceCategoryName = showPriceCategoryName;
         return this;
      }

      public boolean showPriceCategoryName()
      {
         return showPriceCategoryName;
      }

      public CustomFontable getCustomFontable()
      {
         return customFontable;
      }

      public Builder setCustomFontable(CustomFontable customFontable)
      {
         this.customFontable = customFontable;
         return this;
      }
   }
   // endregion

   public interface QuavaniaPurchaseCallback
   {
      /**
       * Returning null here makes useNativeLogin false.
       */
      @Nullable
      Intent getNativeLoginIntent(Context context);

      /**
       * Returning null makes getMyTicketsIntent open QuavaniaMyTicketsActivity.
       */
      @Nullable
      Intent getMyTicketsIntent(Context context);

      /**
       * createPaymentResultView returns this result unchanged, including null.
       */
      @Nullable
      View createPaymentResultView(Context context, LayoutInflater layoutInflater, ViewGroup parent, boolean payed);
   }

}
