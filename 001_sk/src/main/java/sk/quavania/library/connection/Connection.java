package sk.quavania.library.connection;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import sk.quavania.library.utils.Const;

/**
 * The blocking HTTP call behind every request, and ResponseTask, which dispatches a finished Response
 * to its hooks.
 * <p>
 * Wire format (the ticketing server and its stand-in follow it):
 * <ul>
 * <li>URL: {@code Const.SERVER + path}, the query as the caller built it ({@code locality},
 * {@code pseudoUserGuid}, ... are plain query parameters added by the callers). The prefix
 * {@code Const.SERVER} is replaced at send time by the current system property {@code quavania.server}.</li>
 * <li>Method: Request.METHOD_GET (1, default) sends GET, Request.METHOD_POST (2) sends POST with the
 * request's content as the body, {@code Content-Type: application/json; charset=UTF-8} (an empty body when
 * no content was set).</li>
 * <li>Headers: every entry of {@code QuavaniaLibrary.requestStaticHeaders} as an HTTP header of the same
 * name and value ({@code lang}, {@code x-api-client-version}, {@code api-access-header}, {@code idpartner});
 * with a logged-in user also {@code Authorization: Bearer <ActiveAppUser token>}.</li>
 * <li>Reply: UTF-8 JSON envelope {@code {"Result": <int>, "Object": <payload>}}. Result is the
 * ResultStatus code (0 = Ok); Object is parsed with Jackson into the request's response class (unknown
 * keys ignored, dates as epoch milliseconds or ISO-8601) and may be absent or null. A request without a
 * response class (raw SVG) takes the whole body as is: HTTP 200 is Ok.</li>
 * <li>HTTP status: 200 with the envelope for every answer, also for Result != 0 (a non-2xx reply that
 * carries an envelope is read the same way, except for the statuses below). 401 or 403 = not authorized, 503 = service unavailable; any
 * other reply without a readable envelope is a parse error. No reply at all is a connection error
 * (response code -1).</li>
 * </ul>
 */
public class Connection
{
   private static final String TAG = "Connection";
   private static final int TIMEOUT = 30000;

   private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

   /**
    * Sends the request and waits for the reply (never on the main thread): RequestTask calls it.
    */
   static Response execute(Request request, Map<String, String> headers)
   {
      String url = request.getUrl();
      String server = System.getProperty(Const.SERVER_PROPERTY);
      if (server != null && url.startsWith(Const.SERVER))
         url = server + url.substring(Const.SERVER.length());

      int responseCode;
      String body;
      HttpURLConnection connection = null;
      try
      {
         connection = (HttpURLConnection) new URL(url).openConnection();
         connection.setConnectTimeout(TIMEOUT);
         connection.setReadTimeout(TIMEOUT);
         for (Map.Entry<String, String> header : headers.entrySet())
            connection.setRequestProperty(header.getKey(), header.getValue());
         if (request.getMethod() == Request.METHOD_POST)
         {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            byte[] content = request.getContent() == null ? new byte[0] : request.getContent().getBytes("UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(content);
            out.close();
         }
         responseCode = connection.getResponseCode();
         InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
         body = in == null ? "" : read(in);
      } catch (IOException e)
      {
         Log.w(TAG, "No reply from " + url, e);
         return new Response(request, -1, null, null);
      } finally
      {
         if (connection != null)
            connection.disconnect();
      }
      return new Response(request, responseCode, body, parse(request, responseCode, body));
   }

   private static String read(InputStream in) throws IOException
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) != -1)
         out.write(buffer, 0, n);
      in.close();
      return out.toString("UTF-8");
   }

   private static ResponseObject parse(Request request, int responseCode, String body)
   {
      Class<?> responseClass = request.getResponseClass();
      if (responseClass == null)
         return responseCode / 100 == 2 ? new ResponseObject(ResultStatus.Ok.getCode(), null) : null;
      try
      {
         JsonNode root = MAPPER.readTree(body);
         if (root == null || !root.path("Result").canConvertToInt())
            return null;
         JsonNode object = root.get("Object");
         Object returnedObject = object == null || object.isNull() ? null : MAPPER.treeToValue(object, responseClass);
         return new ResponseObject(root.get("Result").asInt(), returnedObject);
      } catch (IOException | IllegalArgumentException e)
      {
         Log.w(TAG, "Reply of " + request.getUrl() + " not parsed", e);
         return null;
      }
   }

   /**
    * Dispatches a Response, synchronously on the calling thread, to exactly one of its hooks and then
    * to onDone(). A connection error goes to onConnectionError(); every other failure is first offered
    * to onError(int) (the HTTP status, or the result code), and its own hook runs when onError returns
    * false. The hooks only log; subclasses add their UI.
    */
   public static class ResponseTask
   {
      protected Response response;

      public ResponseTask(Response response)
      {
         this.response = response;
      }

      public void run()
      {
         int responseCode = response.getResponseCode();
         ResponseObject content = getContent();
         if (responseCode == -1)
            onConnectionError();
         else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpURLConnection.HTTP_FORBIDDEN)
         {
            if (!onError(responseCode))
               onNotAuthorized();
         } else if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE)
         {
            if (!onError(responseCode))
               onServiceUnavailable();
         } else if (content == null)
         {
            if (!onError(responseCode))
               onParseError();
         } else if (content.getResult() != ResultStatus.Ok.getCode())
         {
            if (!onError(content.getResult()))
               onResultError(content.getResultStatus());
         } else
            onResultOk(content);
         onDone();
      }

      public ResultStatus getResultStatus()
      {
         return getContent() != null ? getContent().getResultStatus() : null;
      }

      public ResponseObject getContent()
      {
         return response.getResponseObject();
      }

      protected void onResultOk(ResponseObject content)
      {
      }

      protected void onResultError(ResultStatus resultStatus)
      {
         Log.w(TAG, "Result " + resultStatus.name() + " for " + response.getRequest().getUrl());
      }

      protected void onConnectionError()
      {
         Log.w(TAG, "Connection error for " + response.getRequest().getUrl());
      }

      protected void onParseError()
      {
         Log.w(TAG, "Parse error (HTTP " + response.getResponseCode() + ") for " + response.getRequest().getUrl());
      }

      protected void onNotAuthorized()
      {
         Log.w(TAG, "Not authorized for " + response.getRequest().getUrl());
      }

      protected void onServiceUnavailable()
      {
         Log.w(TAG, "Service unavailable for " + response.getRequest().getUrl());
      }

      /**
       * Called first for every failure but a connection error; true = handled, the specific hook is skipped.
       */
      protected boolean onError(int resultError)
      {
         return false;
      }

      protected void onDone()
      {
      }
   }
}
