/*
 * Unchecked exception holding an ErrorCode, whose name is also the message, so getMessage and
 * getErrorCode agree.
 */
package sk.quavania.library;

/**
 * Misuse of the library singleton.
 */
public class QuavaniaException extends RuntimeException
{
   public enum ErrorCode
   {
      BadCreateMethod,
      LibraryAlreadyCreated,
      LibraryNotCreated
   }

   private ErrorCode errorCode;

   public QuavaniaException(ErrorCode errorCode)
   {
      super(errorCode.name());
      this.errorCode = errorCode;
   }

   public ErrorCode getErrorCode()
   {
      return errorCode;
   }
}
