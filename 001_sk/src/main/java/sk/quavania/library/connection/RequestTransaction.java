package sk.quavania.library.connection;

/**
 * Requests sent together under one request code: run() sends them all and calls the callback once, on
 * the main thread, when every one has its Response.
 */
public class RequestTransaction
{
   private int requestCode;
   private Request[] requests;

   public RequestTransaction(int requestCode, Request[] requests)
   {
      this.requestCode = requestCode;
      this.requests = requests;
   }

   public int getRequestCode()
   {
      return requestCode;
   }

   public Request[] getRequests()
   {
      return requests;
   }

   public void run(final RequestTransactionCallback callback)
   {
      final Response[] responses = new Response[requests.length];
      final int[] pending = {requests.length};
      for (int i = 0; i < requests.length; i++)
      {
         final int index = i;
         new RequestTask(requests[i]).run(new RequestTask.RequestTaskCallback()
         {
            @Override
            public void onRequestTaskFinished(Response response)
            {
               // Callbacks arrive one by one on the main thread, so the count needs no lock.
               responses[index] = response;
               if (--pending[0] == 0)
                  callback.onResponseTransaction(new ResponseTransaction(RequestTransaction.this, responses));
            }
         });
      }
   }

   public interface RequestTransactionCallback
   {
      void onResponseTransaction(ResponseTransaction responseTransaction);
   }
}
