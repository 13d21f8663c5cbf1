package sk.quavania.library.connection;

/**
 * What came back for a Request: the HTTP status (-1 when no reply was received), the raw body and the
 * parsed envelope (null when there was none or it could not be parsed).
 */
public class Response
{
   /** getResult() when no envelope was parsed. */
   public static final int RESULT_NONE = -1;

   private Request request;
   private int responseCode;
   private String response;
   private ResponseObject responseObject;

   public Response(Request request, int responseCode, String response, ResponseObject responseObject)
   {
      this.request = request;
      this.responseCode = responseCode;
      this.response = response;
      this.responseObject = responseObject;
   }

   public Request getRequest()
   {
      return request;
   }

   public int getResponseCode()
   {
      return responseCode;
   }

   public String getResponse()
   {
      return response;
   }

   public ResponseObject getResponseObject()
   {
      return responseObject;
   }

   public int getResult()
   {
      return responseObject != null ? responseObject.getResult() : RESULT_NONE;
   }
}
