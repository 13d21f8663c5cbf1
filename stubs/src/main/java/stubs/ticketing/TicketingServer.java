/*
 * Stand-in for the ticketing server that 001_sk calls at Const.SERVER (system property quavania.server),
 * which is not available here. A small HTTP server on 127.0.0.1 that answers the calls of 001_sk in the
 * base library's envelope {"Result": code, "Object": payload} (see sk.quavania.library.connection.Connection)
 * from a seed catalogue (seed.json beside this class) and from the state it keeps: baskets per user or
 * pseudoUserGuid, seat holds, reservations and users. Sign-in (user/Login, register, logout) and card
 * payment are plain stand-ins: a reservation stays unpaid until a test calls markPaid itself.
 * Start: new TicketingServer(0) in tests and examples, or main (the command line) with an optional port.
 */
package stubs.ticketing;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TicketingServer {

    // ResultStatus codes of the base library's wire format; SEAT_TAKEN is the server's own and is never sent:
    // AddSeats answers a seat that is no longer free as OK with Succeeded false, which the client reads.
    static final int OK = 0, NO_RECORDS = 1, LOGIN_INVALID = 2, CARDPAY_NO_RECORDS = 3, MAX_SEATS = 4,
            INVALID_COUNT = 5, INVALID_INPUT = 6, SEAT_TAKEN = 7;
    /** The client gives a basket 18 minutes from its oldest item; the server releases the seats then. */
    static final long BASKET_LIFETIME_MS = 18 * 60 * 1000L;
    static final int MAX_TICKETS = 8;

    private static final Pattern SEED_DATE = Pattern.compile("@(-?\\d+) (\\d\\d):(\\d\\d)");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final String url;
    private final Map<Integer, JsonObject> venues = new HashMap<>(), events = new HashMap<>(), performances = new LinkedHashMap<>();
    private final Map<Integer, List<Seat>> seats = new HashMap<>();
    private final List<JsonObject> cms = new ArrayList<>();
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Basket> baskets = new HashMap<>();
    private final Map<Integer, Reservation> reservations = new LinkedHashMap<>();
    private int nextId = 1000;

    static class Seat { int id, sector, cat, x, y; String row, label; }

    static class Item {
        int id, perf, seat, sector, cat, discount, partnerProject;
        float price, partnerPercent;
        String token;
        long added;
        List<Service> services = new ArrayList<>();
    }

    /** perfService: the ID_Predstavenie_Sluzba of an optional service (0 for mandatory ones), sent back as the row's ID_Predstavenie. */
    static class Service { int id, perfService, seatCategoryService; float price; boolean optional; }

    static class Basket {
        String guid;
        int perf, partnerReservation;
        List<Item> items = new ArrayList<>();
    }

    static class Reservation {
        int id, cardpayId, perf;
        String email, user;
        float price;
        boolean paid;
        long paidAt;
        List<Item> items;
    }

    public TicketingServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        loadSeed();
        http.createContext("/", this::handle);
        http.start();
    }

    /** Base URL to put into the quavania.server setting (ends with "/"). */
    public String getUrl() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    /** The card payment's only way to paid: a test's own call with QuickbuyResponse.ID. */
    public synchronized void markPaid(int cardpayId) {
        for (Reservation r : reservations.values())
            if (r.cardpayId == cardpayId) {
                r.paid = true;
                r.paidAt = System.currentTimeMillis();
            }
    }

    public static void main(String[] args) throws IOException {
        TicketingServer server = new TicketingServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Ticketing server stand-in at " + server.getUrl()
                + " (pass -Dquavania.server=" + server.getUrl() + " to the app); Ctrl+C stops it");
    }

    // ---- seed ----

    private void loadSeed() throws IOException {
        JsonObject seed;
        try (InputStream in = getClass().getResourceAsStream("seed.json")) {
            seed = prepare(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))).getAsJsonObject();
        }
        JsonObject common = seed.getAsJsonObject("Common");
        for (JsonElement e : seed.getAsJsonArray("Venues")) {
            JsonObject v = e.getAsJsonObject();
            venues.put(v.get("ID").getAsInt(), v);
            List<Seat> list = new ArrayList<>();
            for (JsonElement s : v.getAsJsonArray("_Sectors"))
                if (s.getAsJsonObject().has("_Layout"))
                    for (JsonElement b : s.getAsJsonObject().getAsJsonArray("_Layout")) {
                        JsonObject block = b.getAsJsonObject();
                        JsonArray rows = block.getAsJsonArray("Rows");
                        for (int r = 0; r < rows.size(); r++)
                            for (int n = 1; n <= block.get("Seats").getAsInt(); n++) {
                                Seat seat = new Seat();
                                seat.id = v.get("ID").getAsInt() * 10000 + list.size() + 1;
                                seat.sector = s.getAsJsonObject().get("ID").getAsInt();
                                seat.cat = block.get("Cat").getAsInt();
                                seat.row = rows.get(r).getAsString();
                                seat.label = String.valueOf(n);
                                seat.x = block.get("X").getAsInt() + n * 20;
                                seat.y = block.get("Y").getAsInt() + r * 20;
                                list.add(seat);
                            }
                    }
            seats.put(v.get("ID").getAsInt(), list);
        }
        for (JsonElement e : seed.getAsJsonArray("Events"))
            events.put(e.getAsJsonObject().get("ID").getAsInt(), e.getAsJsonObject());
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ROOT);
        for (JsonElement e : seed.getAsJsonArray("Performances")) {
            JsonObject p = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> c : common.entrySet())
                if (!p.has(c.getKey())) p.add(c.getKey(), c.getValue());
            JsonObject event = events.get(p.get("ID_Event").getAsInt());
            p.add("ID_Event_Out", event.get("ID_Event_Out"));
            p.add("EventName", event.get("Name"));
            p.add("ImageUrl", event.get("ImageUrl"));
            String when = format.format(new Date(p.get("Begin").getAsLong()));
            p.addProperty("FormattedDatetimeDescription", when);
            p.addProperty("DatetimeDescription", when);
            JsonObject venue = venues.get(p.get("_Venue").getAsInt());
            p.addProperty("IdVenueOut", venue.get("ID").getAsInt());
            p.add("City", venue.get("City"));
            performances.put(p.get("ID").getAsInt(), p);
        }
        for (JsonElement e : seed.getAsJsonArray("Cms")) cms.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("Users")) users.put(e.getAsJsonObject().get("Email").getAsString().toLowerCase(Locale.ROOT), e.getAsJsonObject());
    }

    /** Seed strings: "@days HH:mm" becomes epoch milliseconds, {server} this server's URL. */
    private JsonElement prepare(JsonElement e) {
        if (e.isJsonObject())
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) m.setValue(prepare(m.getValue()));
        else if (e.isJsonArray())
            for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, prepare(e.getAsJsonArray().get(i)));
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = SEED_DATE.matcher(e.getAsString());
            if (!m.matches()) return new JsonPrimitive(e.getAsString().replace("{server}", url));
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
            c.set(Calendar.MINUTE, Integer.parseInt(m.group(3)));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            return new JsonPrimitive(c.getTimeInMillis());
        }
        return e;
    }

    /** A copy without the server's own keys (those starting with "_"). */
    private static JsonElement publicCopy(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(publicCopy(x));
            return a;
        }
        if (!e.isJsonObject()) return e;
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet())
            if (!m.getKey().startsWith("_")) o.add(m.getKey(), publicCopy(m.getValue()));
        return o;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] p = ex.getRequestURI().getRawPath().substring(1).split("/");
            for (int i = 0; i < p.length; i++) p[i] = URLDecoder.decode(p[i], "UTF-8");
            Map<String, String> q = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null)
                for (String kv : query.split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
            synchronized (this) {
                expireBaskets();
                route(ex, p, q, body, token);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String[] p, Map<String, String> q, String body, String token) throws IOException {
        String user = sessions.get(token);
        String call = (p[0] + "/" + (p.length > 1 ? p[1] : "")).toLowerCase(Locale.ROOT);
        switch (call) {
            case "performance/quickpurchaseout": reply(ex, OK, performanceList(q)); return;
            case "performance/quickpurchasedetail": {
                JsonObject perf = performances.get(num(p, 2));
                reply(ex, perf == null ? NO_RECORDS : OK, perf == null ? null : performance(perf));
                return;
            }
            case "venue/simplevenue": reply(ex, OK, layout(num(p, 2), num(p, 3))); return;
            case "venue/venuesvgdata": {
                JsonObject v = venues.get(num(p, 2));
                if (v == null || !v.has("_Svg")) { send(ex, 404, "text/plain", new byte[0]); return; }
                try (InputStream in = getClass().getResourceAsStream(v.get("_Svg").getAsString())) {
                    send(ex, 200, "image/svg+xml", in.readAllBytes());
                }
                return;
            }
            case "venue/venuesvgphoto": {
                JsonObject v = venues.get(num(p, 2));
                reply(ex, v == null || !v.has("_Photos") ? NO_RECORDS : OK, v == null ? null : v.get("_Photos"));
                return;
            }
            case "venue/venueimage": send(ex, 200, "image/png", image(p)); return;
            case "cardpay/status": {
                Reservation r = byCardpay(num(p, 2));
                reply(ex, r != null && r.paid ? OK : CARDPAY_NO_RECORDS, new JsonObject());
                return;
            }
            case "cardpay/pay": {
                String page = "<html><body><h1>Card payment stand-in</h1><p>Payment " + num(p, 2)
                        + " is not charged here; it stays unpaid unless a test marks it paid.</p></body></html>";
                send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "user/login": login(ex, q, body); return;
            case "user/register": register(ex, body); return;
            case "user/logout":
                sessions.remove(token);
                reply(ex, OK, new JsonObject());
                return;
            case "cms/changescancellations": {
                JsonObject event = eventByOut(intParam(q, "id_eventOut"));
                JsonArray changes = event != null && event.has("_Changes") ? event.getAsJsonArray("_Changes") : new JsonArray();
                JsonObject paged = new JsonObject();
                paged.add("Object", changes);
                paged.addProperty("Pages", 1);
                paged.addProperty("Records", changes.size());
                reply(ex, changes.size() == 0 ? NO_RECORDS : OK, paged);
                return;
            }
            default:
        }
        if (p[0].equalsIgnoreCase("event") && p.length == 3) {
            JsonObject event = null;
            for (JsonObject e : events.values())
                if (p[2].equalsIgnoreCase("out") ? p[1].equals(e.get("ID").getAsString()) : p[1].equalsIgnoreCase(e.get("WorkName").getAsString()))
                    event = e;
            reply(ex, event == null ? NO_RECORDS : OK, event == null ? null : publicCopy(event));
        } else if (p[0].equalsIgnoreCase("cms") && p.length == 2) {
            JsonObject page = null;
            for (JsonObject c : cms)
                if (p[1].equals(c.get("ID").getAsString()) || p[1].equalsIgnoreCase(c.get("_Alias").getAsString())) page = c;
            reply(ex, page == null ? NO_RECORDS : OK, page == null ? null : publicCopy(page));
        } else if (p[0].equalsIgnoreCase("basket") && p.length > 1) {
            basket(ex, p, q, body, user);
        } else if (p[0].equalsIgnoreCase("ticketing") && p.length > 1) {
            if (user == null) { send(ex, 401, "text/plain", new byte[0]); return; }
            ticketing(ex, p, q, user);
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private void reply(HttpExchange ex, int result, JsonElement payload) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("Result", result);
        envelope.add("Object", payload == null ? JsonNull.INSTANCE : payload);
        send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static int num(String[] p, int i) {
        try {
            return i < p.length ? Integer.parseInt(p[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int intParam(Map<String, String> q, String name) {
        return num(new String[]{q.getOrDefault(name, "")}, 0);
    }

    // ---- catalogue ----

    private JsonArray performanceList(Map<String, String> q) {
        int eventOut = q.containsKey("txt") ? outOfText(q.get("txt")) : intParam(q, "id_event_out");
        JsonArray list = new JsonArray();
        for (JsonObject perf : performances.values()) {
            boolean locality = !q.containsKey("locality") || perf.get("Locality").getAsString().equalsIgnoreCase(q.get("locality"));
            boolean event = (!q.containsKey("txt") && !q.containsKey("id_event_out")) || perf.get("ID_Event_Out").getAsInt() == eventOut;
            if (locality && event) list.add(performance(perf));
        }
        return list;
    }

    private int outOfText(String txt) {
        for (JsonObject e : events.values())
            if (e.get("WorkName").getAsString().equalsIgnoreCase(txt)) return e.get("ID_Event_Out").getAsInt();
        return -1;
    }

    private JsonObject eventByOut(int eventOut) {
        for (JsonObject e : events.values())
            if (e.get("ID_Event_Out").getAsInt() == eventOut) return e;
        return null;
    }

    /** The performance as the client reads it: venue, event and sectors with the free seats of this moment. */
    private JsonObject performance(JsonObject perf) {
        JsonObject out = publicCopy(perf).getAsJsonObject();
        JsonObject venue = venues.get(perf.get("_Venue").getAsInt());
        out.add("Venue", publicCopy(venue));
        out.add("Event", publicCopy(events.get(perf.get("ID_Event").getAsInt())));
        JsonArray sectors = publicCopy(venue.get("_Sectors")).getAsJsonArray();
        for (JsonElement s : sectors)
            for (JsonElement c : s.getAsJsonObject().getAsJsonArray("PriceCategories")) {
                int free = freeCount(perf.get("ID").getAsInt(), c.getAsJsonObject().get("ID").getAsInt());
                c.getAsJsonObject().addProperty("SeatsFreeCount", free);
                c.getAsJsonObject().addProperty("HasFreeSeats", free > 0);
            }
        out.add("Sectors", sectors);
        return out;
    }

    private JsonObject category(int perf, int cat) {
        for (JsonElement s : venues.get(performances.get(perf).get("_Venue").getAsInt()).getAsJsonArray("_Sectors"))
            for (JsonElement c : s.getAsJsonObject().getAsJsonArray("PriceCategories"))
                if (c.getAsJsonObject().get("ID").getAsInt() == cat) return c.getAsJsonObject();
        return null;
    }

    private List<Seat> venueSeats(int perf) {
        return seats.get(performances.get(perf).get("_Venue").getAsInt());
    }

    /** Items held in any basket or reservation of the performance. */
    private List<Item> held(int perf) {
        List<Item> all = new ArrayList<>();
        for (Basket b : baskets.values()) all.addAll(b.items);
        for (Reservation r : reservations.values()) all.addAll(r.items);
        all.removeIf(i -> i.perf != perf);
        return all;
    }

    private Set<Integer> takenSeats(int perf) {
        Set<Integer> taken = new HashSet<>();
        for (Item i : held(perf)) taken.add(i.seat);
        return taken;
    }

    private int freeCount(int perf, int cat) {
        JsonObject c = category(perf, cat);
        if (c.has("_Capacity")) {
            int free = c.get("_Capacity").getAsInt();
            for (Item i : held(perf)) if (i.cat == cat) free--;
            return free;
        }
        Set<Integer> taken = takenSeats(perf);
        int free = 0;
        for (Seat s : venueSeats(perf)) if (s.cat == cat && !taken.contains(s.id)) free++;
        return free;
    }

    /** venue/SimpleVenue: sectors, categories, rows and seats; Ok = 1 only for seats no basket or reservation holds. */
    private JsonArray layout(int venueId, int perf) {
        JsonArray out = new JsonArray();
        JsonObject venue = venues.get(venueId);
        if (venue == null || !performances.containsKey(perf)) return out;
        Set<Integer> taken = takenSeats(perf);
        for (JsonElement e : venue.getAsJsonArray("_Sectors")) {
            JsonObject sector = e.getAsJsonObject();
            JsonObject s = new JsonObject();
            s.add("Id", sector.get("ID"));
            s.add("Sec", sector.get("Name"));
            JsonArray cats = new JsonArray();
            for (JsonElement ce : sector.getAsJsonArray("PriceCategories")) {
                int cat = ce.getAsJsonObject().get("ID").getAsInt();
                Map<String, JsonObject> rows = new LinkedHashMap<>();
                for (Seat seat : seats.get(venueId)) {
                    if (seat.cat != cat) continue;
                    JsonObject row = rows.get(seat.row);
                    if (row == null) {
                        row = new JsonObject();
                        row.addProperty("N", seat.row);
                        row.addProperty("X", seat.x - 20);
                        row.addProperty("Y", seat.y);
                        row.add("Seats", new JsonArray());
                        rows.put(seat.row, row);
                    }
                    JsonObject js = new JsonObject();
                    js.addProperty("Id", seat.id);
                    js.addProperty("N", seat.label);
                    js.addProperty("X", seat.x);
                    js.addProperty("Y", seat.y);
                    js.addProperty("Ok", taken.contains(seat.id) ? 0 : 1);
                    js.addProperty("Na", false);
                    row.getAsJsonArray("Seats").add(js);
                }
                JsonObject c = new JsonObject();
                c.addProperty("Id", cat);
                JsonArray rowList = new JsonArray();
                for (JsonObject row : rows.values()) rowList.add(row);
                c.add("Rows", rowList);
                cats.add(c);
            }
            s.add("Cat", cats);
            out.add(s);
        }
        return out;
    }

    /** Placeholder pictures: a venue's sector areas (venue/VenueImage/{id}), else one solid disc per picture name. */
    private byte[] image(String[] p) throws IOException {
        BufferedImage img = new BufferedImage(400, 140, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xECEFF1));
        g.fillRect(0, 0, 400, 140);
        JsonObject venue = venues.get(num(p, 2));
        if (venue != null)
            for (JsonElement s : venue.getAsJsonArray("_Sectors")) {
                String coords = s.getAsJsonObject().get("MapCoords").getAsString();
                if (coords.isEmpty()) continue;
                String[] xy = coords.split(",");
                Polygon area = new Polygon();
                for (int i = 0; i + 1 < xy.length; i += 2) area.addPoint(Integer.parseInt(xy[i]), Integer.parseInt(xy[i + 1]));
                g.setColor(Color.decode(s.getAsJsonObject().getAsJsonArray("PriceCategories").get(0).getAsJsonObject().get("Color").getAsString()));
                g.fillPolygon(area);
            }
        else {
            g.setColor(new Color(p[p.length - 1].hashCode() & 0x7F7F7F));
            g.fillOval(150, 20, 100, 100);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- basket ----

    private void expireBaskets() {
        long limit = System.currentTimeMillis() - BASKET_LIFETIME_MS;
        for (Basket b : baskets.values()) b.items.removeIf(i -> i.added < limit);
    }

    /** The caller's basket: the logged-in user's, else the one of pseudoUserGuid, else a new anonymous one. */
    private Basket basketOf(String user, Map<String, String> q) {
        String key = user != null ? "user:" + user : q.getOrDefault("pseudoUserGuid", UUID.randomUUID().toString());
        Basket b = baskets.get(key);
        if (b == null) {
            b = new Basket();
            b.guid = user != null ? null : key;
            baskets.put(key, b);
        }
        return b;
    }

    private void basket(HttpExchange ex, String[] p, Map<String, String> q, String body, String user) throws IOException {
        Basket b = basketOf(user, q);
        String op = p[1].toLowerCase(Locale.ROOT);
        int result = OK;
        boolean changed = true;
        switch (op) {
            case "emptybasket":
                b.items.clear();
                break;
            case "selectseats": result = selectSeats(b, num(p, 2), num(p, 3), num(p, 4), num(p, 5), user); break;
            case "addseats": result = addSeat(b, num(p, 2), num(p, 3), user); break;
            case "setnseats": {
                int before = b.items.size();
                result = setNSeats(b, num(p, 2), num(p, 3), num(p, 4), user);
                changed = b.items.size() != before;
                break;
            }
            case "removeseats": result = remove(b, num(p, 2)); break;
            case "setdiscount":
            case "removediscount": {
                Item item = item(b, num(p, 2));
                JsonObject discount = op.equals("setdiscount") ? discount(item, num(p, 3)) : null;
                if (item == null || (op.equals("setdiscount") && discount == null)) result = INVALID_INPUT;
                else item.discount = discount == null ? 0 : num(p, 3);
                break;
            }
            case "setoptionalservice": result = addService(b, num(p, 2), num(p, 3), num(p, 4), num(p, 5)); break;
            case "setpartnerdiscount": result = partnerDiscount(b, num(p, 2), p.length > 3 ? p[3] : "", p.length > 4 ? p[4] : ""); break;
            case "basketbuy": buy(ex, b, body, user); return;
            default: send(ex, 404, "text/plain", new byte[0]); return;
        }
        JsonObject out = new JsonObject();
        if (op.equals("setnseats")) out.addProperty("Change", changed && result == OK);
        else if (!op.equals("setpartnerdiscount")) out.addProperty("Succeeded", result == OK);
        out.add("Basket", basketJson(b));
        if (op.equals("setpartnerdiscount")) out.addProperty("PZtmpIDRezervacia", b.partnerReservation);
        reply(ex, result == SEAT_TAKEN ? OK : result, out);
    }

    private int checkPerformance(Basket b, int perf) {
        JsonObject p = performances.get(perf);
        if (p == null || !p.get("CurrentState").getAsString().equals("Normal")) return INVALID_INPUT;
        b.perf = perf;
        return OK;
    }

    /** Seats a basket may hold: the performance's maximum less those the logged-in buyer holds in its reservations. */
    private int maxTickets(int perf, String user) {
        int max = Math.min(MAX_TICKETS, performances.get(perf).get("MaxTicketCountAllowed").getAsInt());
        for (Reservation r : reservations.values()) if (r.perf == perf && user != null && user.equals(r.user)) max -= r.items.size();
        return max;
    }

    private Item newItem(Basket b, int perf, int sector, int cat, int seat) {
        Item i = new Item();
        i.id = ++nextId;
        i.perf = perf;
        i.sector = sector;
        i.cat = cat;
        i.seat = seat;
        i.added = System.currentTimeMillis();
        JsonObject c = category(perf, cat);
        i.price = c.get("Price").getAsFloat();
        for (JsonElement m : c.getAsJsonArray("MandatoryServices")) {
            Service s = new Service();
            s.id = ++nextId;
            s.price = m.getAsJsonObject().get("Price").getAsFloat();
            i.services.add(s);
        }
        b.items.add(i);
        return i;
    }

    private int sectorOf(int perf, int cat) {
        for (JsonElement s : venues.get(performances.get(perf).get("_Venue").getAsInt()).getAsJsonArray("_Sectors"))
            for (JsonElement c : s.getAsJsonObject().getAsJsonArray("PriceCategories"))
                if (c.getAsJsonObject().get("ID").getAsInt() == cat) return s.getAsJsonObject().get("ID").getAsInt();
        return 0;
    }

    /** Quick select: the basket becomes count best free seats (or unnumbered places) of one category. */
    private int selectSeats(Basket b, int perf, int sector, int cat, int count, String user) {
        if (count < 1 || count > MAX_TICKETS) return INVALID_COUNT;
        if (checkPerformance(b, perf) != OK || category(perf, cat) == null || sectorOf(perf, cat) != sector) return INVALID_INPUT;
        if (count > maxTickets(perf, user)) return MAX_SEATS;
        List<Item> previous = new ArrayList<>(b.items);
        b.items.clear();
        if (freeCount(perf, cat) < count) {
            b.items.addAll(previous);
            return INVALID_COUNT;
        }
        if (category(perf, cat).has("_Capacity")) {
            for (int n = 0; n < count; n++) newItem(b, perf, sector, cat, 0);
            return OK;
        }
        Set<Integer> taken = takenSeats(perf);
        for (Seat s : venueSeats(perf))
            if (s.cat == cat && !taken.contains(s.id) && b.items.size() < count) newItem(b, perf, sector, cat, s.id);
        return OK;
    }

    private int addSeat(Basket b, int perf, int seatId, String user) {
        if (checkPerformance(b, perf) != OK) return INVALID_INPUT;
        for (Seat s : venueSeats(perf))
            if (s.id == seatId) {
                if (takenSeats(perf).contains(seatId)) return SEAT_TAKEN;
                if (b.items.size() + 1 > maxTickets(perf, user)) return MAX_SEATS;
                newItem(b, perf, s.sector, s.cat, s.id);
                return OK;
            }
        return INVALID_INPUT;
    }

    /** Unnumbered places: count is the wanted total of the sector's items in this basket. */
    private int setNSeats(Basket b, int perf, int count, int sector, String user) {
        if (count < 0 || count > MAX_TICKETS) return INVALID_COUNT;
        if (checkPerformance(b, perf) != OK) return INVALID_INPUT;
        int cat = 0;
        for (JsonElement s : venues.get(performances.get(perf).get("_Venue").getAsInt()).getAsJsonArray("_Sectors"))
            if (s.getAsJsonObject().get("ID").getAsInt() == sector && s.getAsJsonObject().get("IsNSeat").getAsBoolean())
                cat = s.getAsJsonObject().getAsJsonArray("PriceCategories").get(0).getAsJsonObject().get("ID").getAsInt();
        if (cat == 0) return INVALID_INPUT;
        List<Item> inSector = new ArrayList<>();
        for (Item i : b.items) if (i.perf == perf && i.sector == sector) inSector.add(i);
        if (b.items.size() - inSector.size() + count > maxTickets(perf, user)) return MAX_SEATS;
        if (count - inSector.size() > freeCount(perf, cat)) return INVALID_COUNT;
        for (int n = inSector.size(); n > count; n--) b.items.remove(inSector.get(n - 1));
        for (int n = inSector.size(); n < count; n++) newItem(b, perf, sector, cat, 0);
        return OK;
    }

    /** RemoveSeats takes a basket item (a partner batch goes whole) or one service of an item. */
    private int remove(Basket b, int id) {
        Item item = item(b, id);
        if (item != null) {
            b.items.removeIf(i -> i == item || (item.token != null && item.token.equals(i.token)));
            return OK;
        }
        for (Item i : b.items)
            if (i.services.removeIf(s -> s.id == id)) return OK;
        return NO_RECORDS;
    }

    private static Item item(Basket b, int id) {
        for (Item i : b.items) if (i.id == id) return i;
        return null;
    }

    private JsonObject discount(Item item, int id) {
        if (item == null) return null;
        for (JsonElement d : performances.get(item.perf).getAsJsonArray("_Discounts")) {
            JsonObject o = d.getAsJsonObject();
            int cat = o.has("ID_Price_Kategory") ? o.get("ID_Price_Kategory").getAsInt() : -1;
            if (o.get("ID_Discount").getAsInt() == id && (cat == -1 || cat == item.cat)) return o;
        }
        return null;
    }

    private JsonArray perfList(int perf, String key) {
        JsonObject p = performances.get(perf);
        return p != null && p.has(key) ? p.getAsJsonArray(key) : new JsonArray();
    }

    private JsonArray serviceOffers(Item item) {
        JsonArray out = new JsonArray();
        for (JsonElement e : perfList(item.perf, "_OptionalServices")) {
            JsonObject offer = e.getAsJsonObject().deepCopy();
            int sector = offer.get("ID_Sektor_Sluzba").getAsInt();
            if (sector != 0 && sector != item.sector) continue;
            int used = 0;
            for (Service s : item.services)
                if (s.optional && s.seatCategoryService == offer.get("ID_Sedadlo_Kat_Sluzba").getAsInt()) used++;
            offer.addProperty("Available", offer.get("MaxAvailable").getAsInt() - used);
            out.add(offer);
        }
        return out;
    }

    private int addService(Basket b, int itemId, int perfService, int seatCategoryService, int sectorService) {
        Item item = item(b, itemId);
        if (item == null) return INVALID_INPUT;
        for (JsonElement e : serviceOffers(item)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("ID_Predstavenie_Sluzba").getAsInt() == perfService && o.get("ID_Sedadlo_Kat_Sluzba").getAsInt() == seatCategoryService
                    && o.get("ID_Sektor_Sluzba").getAsInt() == sectorService) {
                if (o.get("Available").getAsInt() <= 0) return MAX_SEATS;
                Service s = new Service();
                s.id = ++nextId;
                s.perfService = perfService;
                s.seatCategoryService = seatCategoryService;
                s.price = o.get("Cena").getAsFloat();
                s.optional = true;
                item.services.add(s);
                return OK;
            }
        }
        return INVALID_INPUT;
    }

    /** A partner project's code applied to the listed basket items; the partner reservation id goes back to BasketBuy. */
    private int partnerDiscount(Basket b, int project, String code, String places) {
        for (JsonElement e : perfList(b.perf, "_PartnerDiscounts")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("ID_Project").getAsInt() != project) continue;
            boolean valid = false;
            for (JsonElement c : o.getAsJsonArray("_Codes")) valid |= c.getAsString().equals(code);
            List<Item> items = new ArrayList<>();
            for (String id : places.split("\\D+"))
                if (!id.isEmpty() && item(b, Integer.parseInt(id)) != null) items.add(item(b, Integer.parseInt(id)));
            if (!valid || items.size() < o.getAsJsonArray("MinimumNumberOfSeats").get(0).getAsInt()
                    || items.size() > o.get("NumberOfSeats").getAsInt()) return INVALID_INPUT;
            for (Item i : items) {
                i.token = code;
                i.partnerProject = project;
                i.partnerPercent = o.getAsJsonArray("Percents").get(0).getAsFloat();
                i.discount = 0;
            }
            b.partnerReservation = ++nextId;
            return OK;
        }
        return INVALID_INPUT;
    }

    private float price(Item i) {
        JsonObject d = i.discount == 0 ? null : discount(i, i.discount);
        if (i.token != null) return i.price * (100 - i.partnerPercent) / 100;
        if (d != null && d.has("Sum") && d.get("Sum").getAsFloat() >= 0) return d.get("Sum").getAsFloat();
        if (d != null && d.has("Percentage") && d.get("Percentage").getAsInt() >= 0) return i.price * (100 - d.get("Percentage").getAsInt()) / 100;
        return i.price;
    }

    private float total(List<Item> items) {
        float sum = 0;
        for (Item i : items) {
            sum += price(i);
            for (Service s : i.services) sum += s.price;
        }
        return sum;
    }

    private JsonObject basketJson(Basket b) {
        JsonObject out = new JsonObject();
        if (b.guid != null) out.addProperty("UserGuid", b.guid);
        out.addProperty("Count", b.items.size());
        out.addProperty("Price", total(b.items));
        out.addProperty("ServiceFeeBase", total(b.items));
        JsonArray items = new JsonArray();
        long now = System.currentTimeMillis();
        for (Item i : b.items) {
            JsonObject o = new JsonObject();
            o.addProperty("ID_Miesto", i.id);
            o.addProperty("ID_Miesto_sluzba", 0);
            o.addProperty("Cena", price(i));
            o.addProperty("ID_Predstavenie", i.perf);
            o.addProperty("ID_Miesto_Javisko", i.seat);
            o.addProperty("SecondsElapsed", (now - i.added) / 1000);
            o.addProperty("ID_Price_Kategory", i.cat);
            o.addProperty("ID_Sector", i.sector);
            o.addProperty("ID_Discount", i.discount);
            if (i.token != null) o.addProperty("AkciaToken", i.token);
            o.addProperty("ID_PZ_Discount", i.partnerProject);
            o.add("OptionalServices", serviceOffers(i));
            JsonArray services = new JsonArray();
            for (Service s : i.services) {
                JsonObject so = new JsonObject();
                so.addProperty("ID_miesto", s.id);
                so.addProperty("id_miesto_javisko", i.seat);
                so.addProperty("ID_Predstavenie", s.perfService);
                so.addProperty("Cena", s.price);
                so.addProperty("ID_Sedadlo_Kat_Sluzba", s.seatCategoryService);
                so.addProperty("IsOptional", s.optional);
                services.add(so);
            }
            o.add("Services", services);
            items.add(o);
        }
        out.add("Items", items);
        out.add("Discounts", perfList(b.perf, "_Discounts"));
        out.add("PZDiscount", publicCopy(perfList(b.perf, "_PartnerDiscounts")));
        return out;
    }

    /** BasketBuy: the basket's items become one unpaid reservation with a card payment to be made at UrlToPay. */
    private void buy(HttpExchange ex, Basket b, String body, String user) throws IOException {
        if (b.items.isEmpty()) { reply(ex, NO_RECORDS, null); return; }
        JsonObject content = JsonParser.parseString(body).getAsJsonObject();
        JsonObject perf = performances.get(b.perf);
        float feePercent = 0;
        for (JsonElement o : perf.getAsJsonArray("PayOptions"))
            if (o.getAsJsonObject().get("ID").getAsInt() == content.get("ID_CardpayOption").getAsInt())
                feePercent = o.getAsJsonObject().get("ServiceChargePrice").getAsFloat();
        Reservation r = new Reservation();
        r.id = ++nextId;
        r.cardpayId = ++nextId;
        r.perf = b.perf;
        r.email = content.get("Email").getAsString();
        r.user = user;
        r.items = new ArrayList<>(b.items);
        r.price = total(r.items) * (100 + feePercent) / 100;
        reservations.put(r.id, r);
        b.items.clear();
        b.partnerReservation = 0;
        JsonObject out = new JsonObject();
        out.addProperty("ID", r.cardpayId);
        out.addProperty("UrlToPay", url + "cardpay/pay/" + r.cardpayId);
        out.addProperty("Price", r.price);
        out.add("Currency", perf.get("Currency"));
        JsonArray ids = new JsonArray();
        ids.add(r.id);
        out.add("ID_Reservations", ids);
        out.add("Locality", perf.get("Locality"));
        reply(ex, OK, out);
    }

    private Reservation byCardpay(int cardpayId) {
        for (Reservation r : reservations.values()) if (r.cardpayId == cardpayId) return r;
        return null;
    }

    // ---- users ----

    private void login(HttpExchange ex, Map<String, String> q, String body) throws IOException {
        JsonObject in = JsonParser.parseString(body).getAsJsonObject();
        String email = in.has("Email") ? in.get("Email").getAsString().toLowerCase(Locale.ROOT) : "";
        JsonObject u = users.get(email);
        boolean ok = u != null && (in.has("Token")
                ? in.get("Token").getAsString().equals(u.get("AppToken").getAsString()) || email.equals(sessions.get(in.get("Token").getAsString()))
                : in.has("Password") && in.get("Password").getAsString().equals(u.get("Password").getAsString()));
        if (!ok) { reply(ex, LOGIN_INVALID, null); return; }
        Basket guest = q.containsKey("pseudoUserGuid") ? baskets.remove(q.get("pseudoUserGuid")) : null;
        if (guest != null) {
            guest.guid = null;
            baskets.put("user:" + email, guest);
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, email);
        JsonObject info = new JsonObject();
        info.add("UserName", u.get("UserName"));
        info.add("Email", u.get("Email"));
        info.addProperty("Token", token);
        reply(ex, OK, info);
    }

    private void register(HttpExchange ex, String body) throws IOException {
        JsonObject in = JsonParser.parseString(body).getAsJsonObject();
        String email = in.get("Email").getAsString().toLowerCase(Locale.ROOT);
        if (users.containsKey(email)) { reply(ex, LOGIN_INVALID, null); return; }
        JsonObject u = new JsonObject();
        u.addProperty("Email", in.get("Email").getAsString());
        u.add("Password", in.get("Password"));
        u.addProperty("UserName", in.get("Email").getAsString());
        u.addProperty("AppToken", UUID.randomUUID().toString());
        users.put(email, u);
        reply(ex, OK, new JsonObject());
    }

    // ---- my tickets ----

    private void ticketing(HttpExchange ex, String[] p, Map<String, String> q, String user) throws IOException {
        String call = p[1].toLowerCase(Locale.ROOT);
        if (call.equals("reservationdetail")) {
            Reservation r = reservations.get(num(p, 2));
            if (r == null || !user.equals(r.user)) { reply(ex, NO_RECORDS, null); return; }
            JsonObject perf = performances.get(r.perf);
            JsonObject out = new JsonObject();
            out.addProperty("ID", r.id);
            out.addProperty("ID_Cardpay", r.cardpayId);
            out.addProperty("ID_Performance", r.perf);
            out.addProperty("ReservationNumber", "R" + r.id);
            out.add("Locality", perf.get("Locality"));
            out.add("Currency", perf.get("Currency"));
            out.addProperty("SeatsCount", r.items.size());
            out.addProperty("Price", r.price);
            out.addProperty("FormattedPrice", String.format(Locale.ROOT, "%.2f %s", r.price, perf.getAsJsonObject("Currency").get("Symbol").getAsString()));
            out.addProperty("IsPaid", r.paid);
            if (r.paid) out.addProperty("DateOfPayment", r.paidAt);
            out.add("Begin", perf.get("Begin"));
            out.add("FormattedDatetimeDescription", perf.get("FormattedDatetimeDescription"));
            out.add("DatetimeDescription", perf.get("DatetimeDescription"));
            reply(ex, OK, out);
            return;
        }
        Map<Integer, List<Reservation>> paid = new LinkedHashMap<>();
        for (Reservation r : reservations.values())
            if (r.paid && user.equals(r.user)
                    && (!q.containsKey("locality") || performances.get(r.perf).get("Locality").getAsString().equalsIgnoreCase(q.get("locality"))))
                paid.computeIfAbsent(r.perf, k -> new ArrayList<>()).add(r);
        if (call.equals("myperformances")) {
            JsonArray actual = new JsonArray();
            for (Map.Entry<Integer, List<Reservation>> e : paid.entrySet()) {
                JsonObject perf = performance(performances.get(e.getKey()));
                int count = 0;
                for (Reservation r : e.getValue()) count += r.items.size();
                perf.addProperty("Count", count);
                actual.add(perf);
            }
            JsonObject out = new JsonObject();
            out.add("Actual", actual);
            out.add("Passed", new JsonArray());
            reply(ex, OK, out);
        } else if (call.equals("mytickets") && paid.containsKey(num(p, 2))) {
            JsonObject perf = performances.get(num(p, 2));
            JsonArray tickets = new JsonArray();
            for (Reservation r : paid.get(num(p, 2)))
                for (Item i : r.items) tickets.add(ticket(perf, r, i));
            // A pass (seed key _Includes) admits its tickets to each included performance: one entry each.
            JsonArray included = new JsonArray();
            included.add(num(p, 2));
            JsonArray out = new JsonArray();
            for (JsonElement id : perf.has("_Includes") ? perf.getAsJsonArray("_Includes") : included) {
                JsonObject each = performances.get(id.getAsInt());
                JsonObject entry = new JsonObject();
                entry.addProperty("PerformanceId", id.getAsInt());
                entry.add("EventName", each.get("EventName"));
                entry.add("DatetimeDescription", each.get("DatetimeDescription"));
                entry.add("Begin", each.get("Begin"));
                entry.add("End", each.get("End"));
                entry.add("Tickets", tickets);
                out.add(entry);
            }
            reply(ex, OK, out);
        } else {
            reply(ex, NO_RECORDS, null);
        }
    }

    private JsonObject ticket(JsonObject perf, Reservation r, Item i) {
        JsonObject t = new JsonObject();
        t.addProperty("SeatId", i.id);
        t.add("TurniketCheck", perf.get("TurniketCheck"));
        String sector = "";
        for (JsonElement s : venues.get(perf.get("_Venue").getAsInt()).getAsJsonArray("_Sectors"))
            if (s.getAsJsonObject().get("ID").getAsInt() == i.sector) sector = s.getAsJsonObject().get("Name").getAsString();
        t.addProperty("SectorName", sector);
        for (Seat s : venueSeats(i.perf))
            if (s.id == i.seat) {
                t.addProperty("RowName", s.row);
                t.addProperty("SeatName", s.label);
            }
        t.addProperty("Price", String.format(Locale.ROOT, "%.2f", price(i)));
        t.addProperty("FormattedPrice", String.format(Locale.ROOT, "%.2f %s", price(i), perf.getAsJsonObject("Currency").get("Symbol").getAsString()));
        t.addProperty("Barcode", String.format(Locale.ROOT, "%d%08d", r.id, i.id));
        t.addProperty("BarcodeType", perf.has("_BarcodeType") ? perf.get("_BarcodeType").getAsString() : "qrcode");
        JsonObject d = i.discount == 0 ? null : discount(i, i.discount);
        if (d != null) t.add("Discount", d.get("Name"));
        t.addProperty("CardpayNo", String.valueOf(r.cardpayId));
        JsonObject owner = new JsonObject();
        owner.addProperty("Name", "E-mail");
        owner.addProperty("Value", r.email);
        JsonArray owners = new JsonArray();
        owners.add(owner);
        t.add("OwnerInfo", owners);
        return t;
    }
}
