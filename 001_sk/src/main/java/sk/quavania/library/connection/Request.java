package sk.quavania.library.connection;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One server call: URL, method, optional JSON content, the class its reply payload is parsed into
 * (null = the raw body is used as is) and a request code with extras that come back in the Response.
 */
public class Request
{
   public static final int METHOD_GET = 1;
   public static final int METHOD_POST = 2;

   private String url;
   private int requestCode;
   private int method = METHOD_GET;
   private Class<?> responseClass;
   private String content;
   private Bundle extras;

   public Request(String url, Class<?> responseClass)
   {
      this.url = url;
      this.responseClass = responseClass;
   }

   public Request(String url, int requestCode, int method, Class<?> responseClass)
   {
      this(url, responseClass);
      this.requestCode = requestCode;
      this.method = method;
   }

   /**
    * Appends name=value (value URL-encoded) to the query, after "?" or "&" as the URL already has one.
    */
   public void addUrlParam(String name, String value)
   {
      try
      {
         url += (url.contains("?") ? "&" : "?") + name + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8");
      } catch (UnsupportedEncodingException e)
      {
         throw new IllegalStateException(e);
      }
   }

   public String getUrl()
   {
      return url;
   }

   public int getRequestCode()
   {
      return requestCode;
   }

   public void setRequestCode(int requestCode)
   {
      this.requestCode = requestCode;
   }

   public int getMethod()
   {
      return method;
   }

   public void setMethod(int method)
   {
      this.method = method;
   }

   public Class<?> getResponseClass()
   {
      return responseClass;
   }

   public String getContent()
   {
      return content;
   }

   public void setContent(String content)
   {
      this.content = content;
   }

   public Bundle getExtras()
   {
      return extras;
   }

   public void setExtras(Bundle extras)
   {
      this.extras = extras;
   }
}
