package sk.quavania.library.connection;

/**
 * Dispatches a ResponseTransaction, synchronously: onTransactionConnectionError() when any request got
 * no reply, else onTransactionError() when any result is not Ok, else onTransactionOk().
 */
public abstract class ResponseTransactionProcessTask
{
   protected ResponseTransaction responseTransaction;

   public ResponseTransactionProcessTask(ResponseTransaction responseTransaction)
   {
      this.responseTransaction = responseTransaction;
   }

   public void run()
   {
      boolean error = false;
      for (Response response : responseTransaction.getResponses())
      {
         if (response.getResponseCode() == -1)
         {
            onTransactionConnectionError();
            return;
         }
         error |= response.getResult() != ResultStatus.Ok.getCode();
      }
      if (error)
         onTransactionError();
      else
         onTransactionOk();
   }

   /**
    * The response of the request with this request code, or null.
    */
   protected Response getResponseByRequestCode(int requestCode)
   {
      for (Response response : responseTransaction.getResponses())
         if (response.getRequest().getRequestCode() == requestCode)
            return response;
      return null;
   }

   protected abstract void onTransactionOk();

   protected void onTransactionError()
   {
   }

   protected void onTransactionConnectionError()
   {
   }
}
