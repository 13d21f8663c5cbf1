package stubs.ticketing;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The state rules that the purchase jobs rest on (issue 8), over plain HTTP in the base library's envelope. */
public class TicketingServerTest {

    private TicketingServer server;

    @Before
    public void start() throws IOException {
        server = new TicketingServer(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private JsonObject call(String method, String path, String body, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private JsonObject get(String path) throws IOException {
        return call("GET", path, null, null);
    }

    private static int result(JsonObject reply) {
        return reply.get("Result").getAsInt();
    }

    private static JsonObject basket(JsonObject reply) {
        return reply.getAsJsonObject("Object").getAsJsonObject("Basket");
    }

    private static String guid(JsonObject reply) {
        return basket(reply).get("UserGuid").getAsString();
    }

    private int seatOk(int seatId) throws IOException {
        for (JsonElement sector : get("venue/SimpleVenue/1/101?locality=sk").getAsJsonArray("Object"))
            for (JsonElement cat : sector.getAsJsonObject().getAsJsonArray("Cat"))
                for (JsonElement row : cat.getAsJsonObject().getAsJsonArray("Rows"))
                    for (JsonElement seat : row.getAsJsonObject().getAsJsonArray("Seats"))
                        if (seat.getAsJsonObject().get("Id").getAsInt() == seatId) return seat.getAsJsonObject().get("Ok").getAsInt();
        throw new AssertionError("no seat " + seatId);
    }

    @Test
    public void seatInOneBasketIsRefusedToAnotherUntilRemoved() throws IOException {
        String first = guid(get("basket/EmptyBasket?locality=sk"));
        String second = guid(get("basket/EmptyBasket?locality=sk"));
        JsonObject added = get("basket/AddSeats/101/10001?locality=sk&pseudoUserGuid=" + first);
        assertEquals(TicketingServer.OK, result(added));
        JsonObject item = basket(added).getAsJsonArray("Items").get(0).getAsJsonObject();
        assertEquals(10001, item.get("ID_Miesto_Javisko").getAsInt());
        assertEquals(0, seatOk(10001));

        JsonObject refused = get("basket/AddSeats/101/10001?locality=sk&pseudoUserGuid=" + second);
        assertEquals(TicketingServer.SEAT_TAKEN, result(refused));
        assertFalse(refused.getAsJsonObject("Object").get("Succeeded").getAsBoolean());
        assertEquals(0, basket(refused).getAsJsonArray("Items").size());

        get("basket/RemoveSeats/" + item.get("ID_Miesto").getAsInt() + "?locality=sk&pseudoUserGuid=" + first);
        assertEquals(1, seatOk(10001));
        assertEquals(TicketingServer.OK, result(get("basket/AddSeats/101/10001?locality=sk&pseudoUserGuid=" + second)));
    }

    @Test
    public void boughtSeatsReachTheBuyersTicketsOnlyOnceMarkedPaid() throws IOException {
        assertEquals(TicketingServer.LOGIN_INVALID, result(call("POST", "user/Login?locality=sk",
                "{\"Email\":\"demo@quavania.example\",\"Password\":\"wrong\",\"Type\":\"LoginQuavaniaDTO\"}", null)));
        String guid = guid(get("basket/EmptyBasket?locality=sk"));
        get("basket/AddSeats/101/10002?locality=sk&pseudoUserGuid=" + guid);
        JsonObject user = call("POST", "user/Login?locality=sk&pseudoUserGuid=" + guid,
                "{\"Email\":\"demo@quavania.example\",\"Password\":\"demo-password\",\"Type\":\"LoginQuavaniaDTO\"}", null).getAsJsonObject("Object");
        String token = user.get("Token").getAsString();

        JsonObject bought = call("POST", "basket/BasketBuy?locality=sk", "{\"Email\": \"demo@quavania.example\", \"ID_CardpayOption\": 2, "
                + "\"PickupType\": { \"ID\": 1, \"PickupTypeViewForm\": \"HomeTicket\", \"Type\":\"PickupTypeHomeTicketDTO\"}, "
                + "\"SpecialTermsAcceptElements\": { \"terms\":true, \"news\":false } }", token).getAsJsonObject("Object");
        assertEquals(26.1375, bought.get("Price").getAsDouble(), 0.001);
        int cardpay = bought.get("ID").getAsInt();
        int reservation = bought.getAsJsonArray("ID_Reservations").get(0).getAsInt();
        assertEquals(0, seatOk(10002));
        assertEquals(TicketingServer.CARDPAY_NO_RECORDS, result(get("cardpay/status/" + cardpay + "?locality=sk")));
        assertFalse(call("GET", "ticketing/reservationdetail/" + reservation + "/sk?locality=sk", null, token)
                .getAsJsonObject("Object").get("IsPaid").getAsBoolean());
        assertEquals(0, call("GET", "ticketing/myperformances?locality=sk", null, token)
                .getAsJsonObject("Object").getAsJsonArray("Actual").size());

        server.markPaid(cardpay);
        assertEquals(TicketingServer.OK, result(get("cardpay/status/" + cardpay + "?locality=sk")));
        JsonArray actual = call("GET", "ticketing/myperformances?locality=sk", null, token).getAsJsonObject("Object").getAsJsonArray("Actual");
        assertEquals(101, actual.get(0).getAsJsonObject().get("ID").getAsInt());
        assertEquals(1, actual.get(0).getAsJsonObject().get("Count").getAsInt());
        JsonObject ticket = call("GET", "ticketing/mytickets/101?locality=sk", null, token).getAsJsonArray("Object")
                .get(0).getAsJsonObject().getAsJsonArray("Tickets").get(0).getAsJsonObject();
        assertEquals("2", ticket.get("SeatName").getAsString());
        assertFalse(ticket.get("Barcode").getAsString().isEmpty());
    }
}
