// Stand-in for the taxi company's server (its real backend can't be had). It runs in-process on
// 127.0.0.1 (com.sun.net.httpserver + org.json), always answers HTTP 200, routes on the `type`
// query parameter whatever the path, merges the query with a form body, and does the work in
// Office. It also plays the passengers and the office (bookTrip, passengerCancel, officeLogout,
// officeClearTrip), the card gateway (declines unless approveCards(true)) and the app store page.
package companyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class CompanyServer {
    /** Types whose query the app URL-encodes (URLEncoder: '+' is a space); elsewhere raw text, '+' is a plus. */
    private static final Set<String> ENCODED = Set.of("driver_account_details", "driver_taxi_details", "resend_otp",
            "tell_to_friend_by_sms", "tell_to_friend_by_email", "add_street_pickup", "add_expense", "edit_expense");
    private static final byte[] NO_IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mOYiQMwDC0JANZccsHYDSvGAAAAAElFTkSuQmCC");

    private final Office office;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<>());

    private CompanyServer(int port) throws Exception {
        office = new Office(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
        office.base = "http://127.0.0.1:" + port() + "/";
    }

    /** Starts the stand-in on 127.0.0.1 (port 0 = a free port). */
    public static CompanyServer start(int port) {
        try {
            return new CompanyServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("company server did not start: " + e, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** The value for CommonData.BasePath: the app appends "lang=..&type=..". */
    public String basePath() { return office.base + "driverapi?"; }

    /** The store page whose [itemprop=softwareVersion] holds the published app version. */
    public String storePage() { return office.base + "store/details?id=com.galvator.driver"; }

    public void setStoreVersion(String version) { act(() -> office.db.put("store_version", version)); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- the passenger's and the office's side, the card gateway ----

    /** Books a trip for the driver (bookedby 1 = now, 2 = later); his next location poll on shift offers it. Returns the trip id. */
    public String bookTrip(String driverId, int bookedby) { return bookTrip(driverId, bookedby, "", 1, "0"); }

    public String bookTrip(String driverId, int bookedby, String notes, int passengers, String fixedprice) {
        return call("book_trip", "driver_id", driverId, "bookedby", "" + bookedby, "notes", notes, "no_passenger", "" + passengers,
                "fixedprice", fixedprice).optString("trip_id");
    }

    /** The passenger cancels: an unanswered offer is withdrawn, an accepted trip ends with status 7 on the driver's next poll. */
    public void passengerCancel(String tripId) { call("passenger_cancel", "trip_id", tripId); }

    /** The office logs the driver out (shift ended, trip dropped): next poll answers 15. */
    public void officeLogout(String driverId) { call("office_logout", "driver_id", driverId); }

    /** The office clears the driver's trip: next poll answers 25. */
    public void officeClearTrip(String driverId) { call("office_clear_trip", "driver_id", driverId); }

    /** The passenger rates a completed trip (1-5 stars). */
    public void rateTrip(String tripId, int stars) { call("rate_trip", "trip_id", tripId, "rating", "" + stars); }

    /** The one-time password issued at sign-up for this e-mail (null if none). */
    public String otp(String email) {
        synchronized (office) {
            JSONObject d = office.byEmail(email);
            return d == null || !d.has("otp") ? null : d.optString("otp");
        }
    }

    /** The card gateway declines every card unless a test approves. */
    public void approveCards(boolean approve) { act(() -> office.cardsApproved = approve); }

    // ---- inspection ----

    /** Every request received, in order: its merged parameters including "type". */
    public List<JSONObject> requests() {
        synchronized (requests) { return new ArrayList<>(requests); }
    }

    public List<JSONObject> requests(String type) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : requests()) if (type.equals(r.optString("type"))) l.add(r);
        return l;
    }

    /** The live state: seed keys plus trips, expenses, street_rides, targets, shifts, invitations. */
    public JSONObject db() { return office.db; }

    public JSONObject driver(String id) { synchronized (office) { return office.driver(id); } }

    public JSONObject trip(String id) { synchronized (office) { return office.trip(id); } }

    private interface Act { void run() throws Exception; }

    private void act(Act a) {
        synchronized (office) {
            try {
                a.run();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private JSONObject call(String type, String... kv) {
        Map<String, String> q = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) q.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        try {
            JSONObject r = (JSONObject) office.handle(type, q);
            if (r.optInt("status") != 1) throw new IllegalStateException(type + ": " + r.optString("message"));
            return r;
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- transport ----

    private void serve(HttpExchange x) throws IOException {
        String ctype = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = x.getRequestURI().getRawPath();
            byte[] body = x.getRequestBody().readAllBytes();
            if (path.startsWith("/store")) {
                ctype = "text/html; charset=utf-8";
                out = ("<html><head><title>Taxi Driver</title></head><body><h1>Taxi Driver</h1><p>Current version: <span itemprop=\"softwareVersion\">"
                        + office.db.optString("store_version") + "</span></p></body></html>").getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/picture/")) {
                ctype = "image/png";
                JSONObject d;
                synchronized (office) { d = office.driver(path.substring(9).replace(".png", "")); }
                String png = d == null ? "" : d.optString("picture_png");
                out = png.isEmpty() ? NO_IMAGE : Base64.getMimeDecoder().decode(png);
            } else {
                Map<String, String> q = new LinkedHashMap<>();
                String raw = x.getRequestURI().getRawQuery();
                Map<String, String> probe = new LinkedHashMap<>();
                form(raw, probe, StandardCharsets.UTF_8, false);
                form(raw, q, StandardCharsets.UTF_8, ENCODED.contains(probe.getOrDefault("type", "")));
                form(new String(body, StandardCharsets.ISO_8859_1), q, StandardCharsets.ISO_8859_1, true);
                String type = probe.containsKey("type") ? probe.get("type") : q.getOrDefault("type", "");
                q.put("type", type);
                requests.add(new JSONObject(q));
                Object r = office.handle(type, q);
                if (r instanceof String) {
                    ctype = "text/html; charset=utf-8";
                    out = ((String) r).getBytes(StandardCharsets.UTF_8);
                } else out = json(r).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = ("{\"status\":0,\"message\":" + json(JSONObject.quote("Server error: " + e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", ctype);
        x.sendResponseHeaders(200, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    /** Lenient url-encoded pairs: a bad %-escape stays literal, a name without '=' gets "". */
    private static void form(String s, Map<String, String> q, Charset cs, boolean plusIsSpace) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            q.put(decode(i < 0 ? pair : pair.substring(0, i), cs, plusIsSpace), i < 0 ? "" : decode(pair.substring(i + 1), cs, plusIsSpace));
        }
    }

    private static String decode(String s, Charset cs, boolean plusIsSpace) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+' && plusIsSpace) b.write(' ');
            else b.write(c);
        }
        return new String(b.toByteArray(), cs);
    }

    /** JSON text with < > & and non-ASCII as \\uXXXX, so the app's Html.fromHtml pass leaves it intact. */
    private static String json(Object o) {
        String s = o.toString();
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c == '<' || c == '>' || c == '&' || c > 126) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }
}
