// A local stand-in for the app's server, which can't be had here. It keeps a record per device and
// answers the app's and the SDK's requests from those records. It listens on 127.0.0.1 only.
package com.selvirio.rewardy.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves /install_device, /link, /is_linked, /app_config.json and /perr; anything else is 404.
 * Usage: java LocalServer.java [port] [dataFile].
 */
public final class LocalServer
{
    /**
     * One device's record. Fields are volatile so tests may read them while the server runs.
     */
    public static final class Device
    {
        public volatile boolean installed;
        public volatile boolean linked;
        public volatile long serverBwTotal;
        public volatile long redeemBwTotal;
        public volatile double earningsTotal;
        public volatile double redeemEarningsTotal;
    }

    /**
     * One received report: the id and timestamp query parameters, all parameters, and the raw body.
     */
    public static final class Report
    {
        public final String id;
        public final String timestamp;
        public final Map<String, String> params;
        public final String body;

        Report(Map<String, String> params, String body)
        {
            this.id = params.get("id");
            this.timestamp = params.get("timestamp");
            this.params = params;
            this.body = body;
        }
    }

    private static final Pattern MIN_VER = Pattern.compile("\"min_ver\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern DEVICE = Pattern.compile("\"([^\"]+)\"\\s*:\\s*\\{([^{}]*)\\}");
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*([^,\\s}]+)");

    private final Map<String, Device> devices = new HashMap<String, Device>();
    private final List<Report> reports = new ArrayList<Report>();
    private volatile String minVer = "";
    private HttpServer server;
    private ExecutorService executor;

    private LocalServer()
    {
    }

    /**
     * Loads dataFile (may be null) and starts serving on 127.0.0.1:port; port 0 picks a free port.
     */
    public static LocalServer start(int port, String dataFile) throws IOException
    {
        LocalServer s = new LocalServer();
        if (dataFile != null)
            s.load(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        InetAddress loopback = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
        s.server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        s.executor = Executors.newFixedThreadPool(4, r ->
        {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public String baseUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
        executor.shutdownNow();
    }

    /** A copy of the reports received so far, oldest first. */
    public List<Report> reports()
    {
        synchronized (reports)
        {
            return new ArrayList<Report>(reports);
        }
    }

    /** The record of uuid, or null if the server never heard of it. */
    public Device device(String uuid)
    {
        synchronized (devices)
        {
            return devices.get(uuid);
        }
    }

    /** Reads the flat data file: min_ver and a "devices" object of uuid to flat field objects. */
    private void load(String json)
    {
        Matcher m = MIN_VER.matcher(json);
        if (m.find())
            minVer = m.group(1);
        for (m = DEVICE.matcher(json); m.find();)
        {
            Device d = new Device();
            for (Matcher f = FIELD.matcher(m.group(2)); f.find();)
            {
                String v = f.group(2).replace("\"", "");
                switch (f.group(1))
                {
                    case "installed": d.installed = Boolean.parseBoolean(v); break;
                    case "linked": d.linked = Boolean.parseBoolean(v); break;
                    case "server_bw_total": d.serverBwTotal = Long.parseLong(v); break;
                    case "redeem_bw_total": d.redeemBwTotal = Long.parseLong(v); break;
                    case "earnings_total": d.earningsTotal = Double.parseDouble(v); break;
                    case "redeem_earnings_total": d.redeemEarningsTotal = Double.parseDouble(v); break;
                    default: break;
                }
            }
            devices.put(m.group(1), d);
        }
    }

    /** The record of uuid, created if new. Callers hold the devices lock. */
    private Device record(String uuid)
    {
        Device d = devices.get(uuid);
        if (d == null)
            devices.put(uuid, d = new Device());
        return d;
    }

    private void handle(HttpExchange ex) throws IOException
    {
        String path = ex.getRequestURI().getPath();
        boolean post = "POST".equals(ex.getRequestMethod());
        Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
        String body = readBody(ex.getRequestBody());
        String uuid = q.get("uuid");
        if (path.equals("/install_device") && post)
        {
            if (given(uuid))
                synchronized (devices)
                {
                    record(uuid).installed = true;
                }
            reply(ex, 200, "application/json", "{\"ok\":" + (given(uuid) ? 1 : 0) + "}");
        }
        else if (path.equals("/link") && !post)
        {
            if (!given(uuid))
            {
                reply(ex, 400, "text/html", "<html><body><p>No device given.</p></body></html>");
                return;
            }
            synchronized (devices)
            {
                record(uuid).linked = true;
            }
            reply(ex, 200, "text/html", "<html><body><p>Device " + html(uuid) + " is linked.</p></body></html>");
        }
        else if (path.equals("/is_linked") && !post)
        {
            Device d = device(uuid);
            reply(ex, 200, "application/json", "{\"linked\":" + (d != null && d.linked) + "}");
        }
        else if (path.equals("/app_config.json") && !post)
        {
            Device d = device(uuid);
            d = d != null ? d : new Device();
            reply(ex, 200, "application/json", "{\"min_ver\":\"" + minVer + "\",\"server_bw_total\":"
                + d.serverBwTotal + ",\"redeem_bw_total\":" + d.redeemBwTotal + ",\"earnings_total\":"
                + num(d.earningsTotal) + ",\"redeem_earnings_total\":" + num(d.redeemEarningsTotal) + "}");
        }
        else if (path.equals("/perr") && post)
        {
            String res = "-1";
            if (given(q.get("id")))
                synchronized (reports)
                {
                    reports.add(new Report(q, body));
                    res = String.valueOf(reports.size());
                }
            reply(ex, 200, "application/json", "{\"res\":\"" + res + "\"}");
        }
        else
        {
            reply(ex, 404, "text/plain", "not found: " + ex.getRequestMethod() + " " + path);
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException
    {
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&"))
        {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty())
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static String readBody(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;)
            out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean given(String s)
    {
        return s != null && !s.isEmpty();
    }

    private static String num(double d)
    {
        return BigDecimal.valueOf(d).toPlainString();
    }

    private static String html(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void reply(HttpExchange ex, int code, String type, String text) throws IOException
    {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(bytes);
        }
    }

    /** args: [port] [dataFile]. Prints the base URL and serves until killed. */
    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        LocalServer s = start(port, args.length > 1 ? args[1] : null);
        System.out.println(s.baseUrl());
    }
}
