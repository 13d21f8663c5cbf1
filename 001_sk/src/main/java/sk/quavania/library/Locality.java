package sk.quavania.library;

/**
 * Ticketing site a request goes to. The constant names are also the server's JSON "Locality" values.
 */
public enum Locality
{
   SK("sk", "https://www.eventshop-sk.example"),
   CZ("cz", "https://www.eventshop-cz.example");

   private final String serverParam;
   private final String serverUrl;

   Locality(String serverParam, String serverUrl)
   {
      this.serverParam = serverParam;
      this.serverUrl = serverUrl;
   }

   /**
    * Value of the query parameter "locality".
    */
   public String getServerParam()
   {
      return serverParam;
   }

   /**
    * Public web site, without a trailing slash.
    */
   public String getServerUrl()
   {
      return serverUrl;
   }
}
