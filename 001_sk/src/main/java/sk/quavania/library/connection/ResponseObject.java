package sk.quavania.library.connection;

/**
 * The parsed reply envelope: the result code and the payload parsed into the request's response class.
 */
public class ResponseObject
{
   private int result;
   private Object returnedObject;

   public ResponseObject(int result, Object returnedObject)
   {
      this.result = result;
      this.returnedObject = returnedObject;
   }

   public int getResult()
   {
      return result;
   }

   public ResultStatus getResultStatus()
   {
      return ResultStatus.fromCode(result);
   }

   public Object getReturnedObject()
   {
      return returnedObject;
   }
}
