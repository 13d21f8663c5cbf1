/*
 * Runs the library's requests against an in-process HTTP server on a free loopback port, whose URL
 * is set through the Const.SERVER_PROPERTY system property that Const.SERVER is expected to
 * follow. handle records the last request's query, method, body and headers and answers by path.
 * payoptions returns one pay option, user/Login a result of 2, private a 401, busy a 503, svg a
 * body that is not JSON, and any other path an empty object. Replies are fetched with RequestTask
 * or RequestTransaction and then fed to ResponseTask subclasses that log which hooks ran. waitFor
 * keeps running the main looper, because replies are delivered there.
 */
package sk.quavania.library;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import sk.quavania.android.purchase.entities.Performance.PayOption;
import sk.quavania.library.connection.Connection;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestTask;
import sk.quavania.library.connection.RequestTransaction;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResponseTransaction;
import sk.quavania.library.connection.ResponseTransactionProcessTask;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.utils.Const;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Requests of the library against a small local HTTP server, reached through the Const.SERVER setting.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTest
{
   private HttpServer server;
   private String lastQuery, lastMethod, lastBody, lastContentType, lastLang, lastAuthorization;

   @Before
   public void setUp() throws IOException
   {
      // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", this::handle);
      server.start();
      // The trailing slash lets Const.SERVER + "payoptions" form the path /payoptions.
      System.setProperty(Const.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
   }

   @After
   public void tearDown()
   {
      server.stop(0);
      System.clearProperty(Const.SERVER_PROPERTY);
      // Cleared so a later case starts without this case's library and its headers.
      QuavaniaLibrary.singleton = null;
   }

   private void handle(HttpExchange exchange) throws IOException
   {
      lastQuery = exchange.getRequestURI().getRawQuery();
      lastMethod = exchange.getRequestMethod();
      lastContentType = exchange.getRequestHeaders().getFirst("Content-Type");
      lastLang = exchange.getRequestHeaders().getFirst("lang");
      lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
      InputStream in = exchange.getRequestBody();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      // Reads the whole request body until end of stream, so a POST body can be compared as text.
      for (int n; (n = in.read(buffer)) != -1; )
         body.write(buffer, 0, n);
      lastBody = body.toString("UTF-8");

      String path = exchange.getRequestURI().getPath();
      int status = 200;
      String reply;
      if (path.equals("/payoptions"))
         reply = "{\"Result\":0,\"Object\":[{\"ID\":7,\"Name\":\"Card\",\"DisableFrom\":1700000000000,\"Extra\":1}]}";
      else if (path.equals("/user/Login"))
         reply = "{\"Result\":2,\"Object\":null}";
      else if (path.equals("/private"))
      {
         status = 401;
         reply = "";
      } else if (path.equals("/busy"))
      {
         status = 503;
         reply = "{\"Result\":0}";
      } else if (path.equals("/svg"))
         reply = "<svg/>";
      else
         reply = "{\"Result\":0,\"Object\":{}}";
      byte[] bytes = reply.getBytes("UTF-8");
      // A length of -1 tells the server there is no body; 0 would mean a chunked body.
      exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
      OutputStream out = exchange.getResponseBody();
      out.write(bytes);
      out.close();
   }

   private static void waitFor(Callable<Boolean> done) throws Exception
   {
      // Gives a reply 10 seconds before failing.
      long end = System.currentTimeMillis() + 10000;
      while (!done.call())
      {
         assertTrue("no reply in time", System.currentTimeMillis() < end);
         // Replies are posted to the main looper, so it is run on every pass; the short sleep
         // leaves time for the network threads.
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(5);
      }
   }

   private Response send(Request request) throws Exception
   {
      // A one-element array lets the lambda store the response it receives.
      final Response[] response = new Response[1];
      new RequestTask(request).run(r -> response[0] = r);
      waitFor(() -> response[0] != null);
      return response[0];
   }

   /** Records which hooks ran, in order. */
   private static class RecordingTask extends Connection.ResponseTask
   {
      final List<String> calls = new ArrayList<>();
      boolean handleErrors;

      RecordingTask(Response response)
      {
         super(response);
      }

      @Override
      protected void onResultOk(ResponseObject content)
      {
         calls.add("ok");
      }

      @Override
      protected void onResultError(ResultStatus resultStatus)
      {
         calls.add("result " + resultStatus.name());
      }

      @Override
      protected void onConnectionError()
      {
         calls.add("connection");
      }

      @Override
      protected void onParseError()
      {
         calls.add("parse");
      }

      @Override
      protected void onNotAuthorized()
      {
         calls.add("notAuthorized");
      }

      @Override
      protected void onServiceUnavailable()
      {
         calls.add("unavailable");
      }

      @Override
      protected boolean onError(int resultError)
      {
         calls.add("error");
         return handleErrors;
      }

      @Override
      protected void onDone()
      {
         calls.add("done");
      }
   }

   @Test
   public void requestIsParsedIntoResponseClassAndArrivesOnMainThreadAfterMakeRequest() throws Exception
   {
      QuavaniaLibrary library = new QuavaniaLibrary(RuntimeEnvironment.getApplication(), Locality.SK);
      QuavaniaLibrary.singleton = library;
      // A static header sent with every request; the server sees it as lang.
      library.requestStaticHeaders.put("lang", "sk");
      // The active user's token is expected back as the Authorization header.
      library.setActiveAppUser(new ActiveAppUser("user", "user@example.com", "t0ken"));

      Request request = new Request(Const.SERVER + "payoptions", 5, Request.METHOD_GET, PayOption[].class);
      request.addUrlParam("locality", library.getLocality().getServerParam());
      // Form encoding turns "a b&c" into a+b%26c, with the space as + and & as %26.
      request.addUrlParam("pseudoUserGuid", "a b&c");
      // returned becomes true only after makeRequest has returned, so the callback sees true only
      // if it runs later, on the main looper.
      final boolean[] returned = {false};
      final Response[] delivered = new Response[1];
      final boolean[] onMainThread = new boolean[1];
      library.makeRequest(request, response -> {
         onMainThread[0] = Looper.myLooper() == Looper.getMainLooper() && returned[0];
         delivered[0] = response;
      });
      returned[0] = true;
      waitFor(() -> delivered[0] != null);

      assertTrue("delivered on the main thread, after makeRequest returned", onMainThread[0]);
      assertEquals("locality=sk&pseudoUserGuid=a+b%26c", lastQuery);
      assertEquals("GET", lastMethod);
      assertEquals("sk", lastLang);
      assertEquals("Bearer t0ken", lastAuthorization);
      Response response = delivered[0];
      assertSame(request, response.getRequest());
      assertEquals(200, response.getResponseCode());
      assertEquals(0, response.getResult());
      PayOption[] payOptions = (PayOption[]) response.getResponseObject().getReturnedObject();
      assertEquals(1, payOptions.length);
      assertEquals(7, payOptions[0].getID());
      assertEquals("Card", payOptions[0].getName());
      // DisableFrom arrives as epoch milliseconds and is parsed into a Date with the same time.
      assertEquals(1700000000000L, payOptions[0].getDisableFrom().getTime());
   }

   @Test
   public void nonZeroResultReachesOnResultError() throws Exception
   {
      Request request = new Request(Const.SERVER + "user/Login", PayOption.class);
      request.setMethod(Request.METHOD_POST);
      // A POST with content is expected to go out as JSON in UTF-8.
      request.setContent("{\"Email\": \"a@b.sk\"}");
      RecordingTask task = new RecordingTask(send(request));
      task.run();

      assertEquals("POST", lastMethod);
      assertEquals("{\"Email\": \"a@b.sk\"}", lastBody);
      assertEquals("application/json; charset=UTF-8", lastContentType);
      assertEquals(ResultStatus.Login_Invalid, task.getResultStatus());
      // The order is onError first, then the hook for the result, here 2 read as Login_Invalid,
      // then onDone.
      assertEquals(List.of("error", "result Login_Invalid", "done"), task.calls);
   }

   @Test
   public void connectionFailureReachesOnConnectionError() throws Exception
   {
      // Binding to port 0 finds a free port; closing the socket leaves nothing listening there, so
      // the request cannot connect.
      int closedPort;
      try (ServerSocket socket = new ServerSocket(0))
      {
         closedPort = socket.getLocalPort();
      }
      System.setProperty(Const.SERVER_PROPERTY, "http://127.0.0.1:" + closedPort + "/");
      Response response = send(new Request(Const.SERVER + "payoptions", PayOption[].class));
      RecordingTask task = new RecordingTask(response);
      task.run();

      // A failed connection gives response code -1 and no result status, and onError is not
      // called, only onConnectionError and onDone.
      assertEquals(-1, response.getResponseCode());
      assertNull(task.getResultStatus());
      assertEquals(List.of("connection", "done"), task.calls);
   }

   @Test
   public void refusalsAndUnreadableRepliesReachTheirHooks() throws Exception
   {
      // A 401 leads to onNotAuthorized, and a 503 to onServiceUnavailable even though its body
      // carries Result 0.
      RecordingTask notAuthorized = new RecordingTask(send(new Request(Const.SERVER + "private", PayOption.class)));
      notAuthorized.run();
      assertEquals(List.of("error", "notAuthorized", "done"), notAuthorized.calls);

      RecordingTask unavailable = new RecordingTask(send(new Request(Const.SERVER + "busy", PayOption.class)));
      unavailable.run();
      assertEquals(List.of("error", "unavailable", "done"), unavailable.calls);

      // A body that cannot be parsed into the requested class leads to onParseError. With no
      // class, the raw text is kept and the result counts as ok.
      RecordingTask unparsed = new RecordingTask(send(new Request(Const.SERVER + "svg", PayOption.class)));
      unparsed.run();
      assertEquals(List.of("error", "parse", "done"), unparsed.calls);

      Response raw = send(new Request(Const.SERVER + "svg", null));
      RecordingTask rawTask = new RecordingTask(raw);
      rawTask.run();
      assertEquals(List.of("ok", "done"), rawTask.calls);
      assertEquals("<svg/>", raw.getResponse());

      RecordingTask handled = new RecordingTask(send(new Request(Const.SERVER + "user/Login", PayOption.class)));
      handled.handleErrors = true;
      handled.run();
      assertEquals(List.of("error", "done"), handled.calls);
   }

   @Test
   public void transactionOfTwoRequestsFinishesOnce() throws Exception
   {
      final List<ResponseTransaction> finished = new ArrayList<>();
      final List<String> outcome = new ArrayList<>();
      Request first = new Request(Const.SERVER + "payoptions", 1, Request.METHOD_GET, PayOption[].class);
      Request second = new Request(Const.SERVER + "other", 2, Request.METHOD_GET, PayOption.class);
      // The transaction has code 9 and holds requests with codes 1 and 2; its callback must run
      // once, when both are answered.
      new RequestTransaction(9, new Request[] {first, second}).run(finished::add);
      waitFor(() -> !finished.isEmpty());
      // Waits a little longer and runs the looper again, so a second finish would be caught before
      // the count is checked.
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();

      assertEquals(1, finished.size());
      assertEquals(9, finished.get(0).getRequestTransaction().getRequestCode());
      new ResponseTransactionProcessTask(finished.get(0))
      {
         @Override
         protected void onTransactionOk()
         {
            outcome.add("ok");
            // The reply {} for code 2 is still parsed into an object. Code 1 holds the one pay
            // option. Code 3, which is not in the transaction, gives null.
            assertNotNull(getResponseByRequestCode(2).getResponseObject().getReturnedObject());
            assertEquals(1, ((PayOption[]) getResponseByRequestCode(1).getResponseObject().getReturnedObject()).length);
            assertNull(getResponseByRequestCode(3));
         }

         @Override
         protected void onTransactionError()
         {
            outcome.add("error");
         }
      }.run();
      assertEquals(List.of("ok"), outcome);
   }
}
