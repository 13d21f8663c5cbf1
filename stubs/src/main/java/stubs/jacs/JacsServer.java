/*
 * Serves JSON from a bundled seed file over HTTP on the loopback address. handle checks each
 * request in turn: a token call adds a random token to a shared concurrent set, and data paths
 * must present one of those tokens before data resolves them. Every request URI is appended to a
 * list for getRequests.
 */
package stubs.jacs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the venue data server (JACS) of 003_jmapandroidsdk, its OAuth token endpoint and the
 * outdoor directions web service, on 127.0.0.1 at a free port. It holds the seed data in
 * seed.json and answers from the path ids:
 * <ul>
 * <li>POST /oauth/token (client-credentials form): a token for the client id and secret it was
 * started with, 401 for others (a plain sign-in stand-in);</li>
 * <li>GET /customers/{c}/initialization, /venues?externalIds=a,b, /venues/{v},
 * /venues/{v}/buildings/{b}, /locales, /map-profiles, /map-templates/{t}: 401 without a token it
 * issued, 404 for unknown ids; a venue answer lists its buildings without floors, a building answer
 * gives them (204 for a building that has none yet);</li>
 * <li>GET /maps/api/directions/json?origin=lat,lng&destination=lat,lng&key=..: one straight leg,
 * distance by the haversine formula, duration at 50 km/h; any key.</li>
 * </ul>
 * It keeps the path and query of every request it gets (getRequests); a geoJson=true query gets the
 * same answer, as the client reads the same fields from it.
 */
public class JacsServer {
    private static final double EARTH_RADIUS_METERS = 6371000;
    private static final double SPEED_METERS_PER_SECOND = 50 / 3.6;

    private final String clientId;
    private final String clientSecret;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final JsonObject seed;
    private final HttpServer server;

    public JacsServer(String clientId, String clientSecret) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        seed = JsonParser.parseReader(new InputStreamReader(JacsServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int getCustomerId() {
        return seed.get("customerId").getAsInt();
    }

    /**
     * The path and query of every request received so far, in order.
     */
    public List<String> getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        requests.add(exchange.getRequestURI().toString());
        try {
            if (path.equals("/oauth/token") && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (!"client_credentials".equals(form.get("grant_type")) || !clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret"))) {
                    send(exchange, 401, "{\"error\":\"invalid_client\"}");
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                // Tokens stay in the set until the server stops and their age is never checked.
                // Under OAuth 2.0, expires_in 3600 gives the token's lifetime in seconds, so a
                // client that keeps a token longer still gets data here.
                send(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\",\"expires_in\":3600}");
            } else if (path.equals("/maps/api/directions/json")) {
                send(exchange, 200, directions(query.get("origin"), query.get("destination")).toString());
            } else {
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                if (authorization == null || !authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
                    send(exchange, 401, "{\"error\":\"invalid_token\"}");
                    return;
                }
                JsonElement answer = data(Arrays.asList(path.substring(1).split("/")), query);
                if (answer == null) {
                    send(exchange, 404, "{\"error\":\"not found: " + path + "\"}");
                } else if (answer.isJsonNull()) {
                    send(exchange, 204, null);
                } else {
                    send(exchange, 200, answer.toString());
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"error\":\"bad request\"}");
        }
    }

    /**
     * Returns the answer for a data path, JsonNull for no content, or null when an id is unknown.
     */
    private JsonElement data(List<String> segments, Map<String, String> query) {
        if (segments.size() < 3 || !segments.get(0).equals("customers") || !segments.get(1).equals(String.valueOf(getCustomerId()))) {
            return null;
        }
        String call = segments.get(2);
        if (segments.size() == 3 && call.equals("initialization")) {
            return initialization(null);
        }
        if (segments.size() == 3 && call.equals("venues") && query.containsKey("externalIds")) {
            return initialization(Arrays.asList(query.get("externalIds").split(",")));
        }
        if (segments.size() == 3 && call.equals("locales")) {
            return seed.get("locales");
        }
        if (segments.size() == 3 && call.equals("map-profiles")) {
            return seed.get("mapProfiles");
        }
        if (segments.size() == 4 && call.equals("map-templates")) {
            return seed.getAsJsonObject("templates").get(segments.get(3));
        }
        if (call.equals("venues") && segments.size() >= 4) {
            JsonObject venue = byId(seed.getAsJsonArray("venues"), segments.get(3));
            if (venue == null) {
                return null;
            }
            if (segments.size() == 4) {
                JsonObject answer = venue.deepCopy();
                for (JsonElement building : answer.getAsJsonArray("buildings")) {
                    building.getAsJsonObject().remove("floors");
                }
                return answer;
            }
            if (segments.size() == 6 && segments.get(4).equals("buildings")) {
                JsonObject building = byId(venue.getAsJsonArray("buildings"), segments.get(5));
                if (building == null) {
                    return null;
                }
                return building.has("floors") ? building : JsonNull.INSTANCE;
            }
        }
        return null;
    }

    /**
     * The customer's venues (those with the given external ids, when given), map profiles and locales.
     */
    private JsonObject initialization(List<String> externalIds) {
        JsonArray venues = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("venues")) {
            JsonObject venue = element.getAsJsonObject();
            if (externalIds == null || externalIds.contains(venue.get("externalId").getAsString())) {
                JsonObject summary = new JsonObject();
                summary.add("id", venue.get("id"));
                summary.add("externalId", venue.get("externalId"));
                summary.add("name", venue.get("name"));
                venues.add(summary);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("venues", venues);
        answer.add("mapProfiles", seed.get("mapProfiles"));
        answer.add("locales", seed.get("locales"));
        return answer;
    }

    private JsonObject directions(String origin, String destination) {
        JsonObject answer = new JsonObject();
        if (origin == null || destination == null) {
            answer.addProperty("status", "INVALID_REQUEST");
            answer.add("routes", new JsonArray());
            return answer;
        }
        // Only a numeric lat,lng pair is read. The Directions web service also accepts addresses,
        // and it answers a location it cannot geocode with HTTP 200 and status NOT_FOUND. Here
        // Double.parseDouble throws and handle answers 400.
        double[] from = coordinates(origin);
        double[] to = coordinates(destination);
        double dLat = Math.toRadians(to[0] - from[0]);
        double dLng = Math.toRadians(to[1] - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        long meters = Math.round(2 * EARTH_RADIUS_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
        long seconds = Math.round(meters / SPEED_METERS_PER_SECOND);

        JsonObject leg = new JsonObject();
        leg.add("distance", amount(meters, String.format(Locale.ROOT, "%.1f km", meters / 1000.0)));
        leg.add("duration", amount(seconds, Math.max(1, Math.round(seconds / 60.0)) + " mins"));
        leg.add("start_location", point(from));
        leg.add("end_location", point(to));
        // The Directions web service follows roads, fills steps and adds fields such as
        // overview_polyline and bounds to each route. It also answers REQUEST_DENIED for a missing
        // or invalid key. This stub leaves steps empty, gives no polyline and accepts any key.
        leg.add("steps", new JsonArray());
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        JsonArray routes = new JsonArray();
        routes.add(route);
        answer.addProperty("status", "OK");
        answer.add("routes", routes);
        return answer;
    }

    private static double[] coordinates(String latLng) {
        String[] parts = latLng.split(",");
        return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static JsonObject amount(long value, String text) {
        JsonObject amount = new JsonObject();
        amount.addProperty("value", value);
        amount.addProperty("text", text);
        return amount;
    }

    private static JsonObject point(double[] latLng) {
        JsonObject point = new JsonObject();
        point.addProperty("lat", latLng[0]);
        point.addProperty("lng", latLng[1]);
        return point;
    }

    private static JsonObject byId(JsonArray items, String id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
