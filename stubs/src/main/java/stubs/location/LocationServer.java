package stubs.location;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the location server of 002_naviginesdk (the server that NativeUtils downloads
 * location archives from and uploads them to). It listens on 127.0.0.1 at a free port, keeps the
 * archives it was sent per user hash and location name, and refuses (403) every user hash it was
 * not started with:
 *   GET /locations/{name}/version?userHash={hash}  version.txt of the stored archive, 404 if none
 *   GET /locations/{name}.zip?userHash={hash}      the stored archive, 404 if none
 *   PUT /locations/{name}.zip?userHash={hash}      stores the body as that archive
 */
public class LocationServer
{
    private final Set<String>         userHashes;
    private final Map<String, byte[]> archives = new ConcurrentHashMap<>();
    private final HttpServer          server;

    public LocationServer(String... userHashes) throws IOException
    {
        this.userHashes = new HashSet<>(Arrays.asList(userHashes));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/locations/", this::handle);
        server.start();
    }

    /** The base URL to hand to LocationLoader.initialize. */
    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stores an archive, as an upload does. */
    public void put(String userHash, String locationName, byte[] archive)
    {
        archives.put(userHash + "/" + locationName, archive);
    }

    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String query    = exchange.getRequestURI().getRawQuery();
        String userHash = (query != null && query.startsWith("userHash="))
                          ? URLDecoder.decode(query.substring("userHash=".length()), StandardCharsets.UTF_8) : null;
        String path     = exchange.getRequestURI().getRawPath().substring("/locations/".length());
        boolean version = path.endsWith("/version");
        int end         = path.lastIndexOf(version ? "/" : ".zip");
        String name     = URLDecoder.decode(path.substring(0, Math.max(end, 0)), StandardCharsets.UTF_8);
        byte[] archive  = archives.get(userHash + "/" + name);
        if (!userHashes.contains(userHash))
            send(exchange, 403, null);
        else if (end < 0)
            send(exchange, 404, null);
        else if (exchange.getRequestMethod().equals("PUT") && !version)
        {
            put(userHash, name, exchange.getRequestBody().readAllBytes());
            send(exchange, 200, null);
        }
        else if (archive == null)
            send(exchange, 404, null);
        else
            send(exchange, 200, version ? versionOf(archive) : archive);
    }

    private static byte[] versionOf(byte[] archive) throws IOException
    {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive)))
        {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; )
                if (entry.getName().equals("version.txt")) return zip.readAllBytes();
        }
        return new byte[0];
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException
    {
        exchange.getRequestBody().readAllBytes();
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) { if (body != null) out.write(body); }
    }
}
