package sk.quavania.library.connection;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import sk.quavania.library.QuavaniaLibrary;

/**
 * Sends one Request on its own thread, with the library's request headers, and hands the Response to
 * the callback on the main thread, never before run() has returned. run() may be called from any thread.
 * QuavaniaLibrary.makeRequest and the screens' makeRequest are built on it.
 */
public class RequestTask
{
   private static final Handler MAIN = new Handler(Looper.getMainLooper());

   private Request request;

   public RequestTask(Request request)
   {
      this.request = request;
   }

   public void run(final RequestTaskCallback callback)
   {
      final Map<String, String> headers = QuavaniaLibrary.getRequestHeaders();
      new Thread(new Runnable()
      {
         @Override
         public void run()
         {
            final Response response = Connection.execute(request, headers);
            MAIN.post(new Runnable()
            {
               @Override
               public void run()
               {
                  callback.onRequestTaskFinished(response);
               }
            });
         }
      }, "RequestTask").start();
   }

   public interface RequestTaskCallback
   {
      void onRequestTaskFinished(Response response);
   }
}
