package sk.quavania.library.connection;

/**
 * Result of a server call, carried as the number "Result" of the reply envelope (see Connection).
 * <p>
 * Wire codes: Ok 0, NoRecords 1, Login_Invalid 2, Cardpay_NoRecords 3, Reservation_MaxSeats_Achieved 4,
 * Seat_QuickAdd_InvalidCount 5, Seat_QuickAdd_InvalidInput 6. Any other code reads as Unknown (-1, never
 * sent by the server).
 */
public enum ResultStatus
{
   Ok(0),
   NoRecords(1),
   Login_Invalid(2),
   Cardpay_NoRecords(3),
   Reservation_MaxSeats_Achieved(4),
   Seat_QuickAdd_InvalidCount(5),
   Seat_QuickAdd_InvalidInput(6),
   Unknown(-1);

   private final int code;

   ResultStatus(int code)
   {
      this.code = code;
   }

   public int getCode()
   {
      return code;
   }

   public static ResultStatus fromCode(int code)
   {
      for (ResultStatus status : values())
         if (status.code == code)
            return status;
      return Unknown;
   }
}
