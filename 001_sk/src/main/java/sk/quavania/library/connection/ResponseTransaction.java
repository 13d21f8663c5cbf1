package sk.quavania.library.connection;

/**
 * The Responses of a RequestTransaction, one per request, in the order of its requests.
 */
public class ResponseTransaction
{
   private RequestTransaction requestTransaction;
   private Response[] responses;

   public ResponseTransaction(RequestTransaction requestTransaction, Response[] responses)
   {
      this.requestTransaction = requestTransaction;
      this.responses = responses;
   }

   public RequestTransaction getRequestTransaction()
   {
      return requestTransaction;
   }

   public Response[] getResponses()
   {
      return responses;
   }
}
