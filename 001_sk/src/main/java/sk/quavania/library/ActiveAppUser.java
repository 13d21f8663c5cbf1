package sk.quavania.library;

/**
 * The logged-in user. Stored as JSON through the app preferences; its token goes with every request.
 */
public class ActiveAppUser
{
   private String userName;
   private String email;
   private String token;

   public ActiveAppUser(String userName, String email, String token)
   {
      this.userName = userName;
      this.email = email;
      this.token = token;
   }

   public String getUserName()
   {
      return userName;
   }

   public String getEmail()
   {
      return email;
   }

   public String getToken()
   {
      return token;
   }
}
