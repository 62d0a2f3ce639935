/*
 * Stand-in for the app's backend server (config host, mirror service and media service).
 * The launcher and the tests run it on loopback; the app reaches it because the JVM system
 * properties http.proxyHost/http.proxyPort point at it, so requests arrive with absolute URIs
 * and are routed by path only. Data comes from /backend/backend-data.json on the class path;
 * favourites and accounts are kept in memory. JSON answers are zlib-deflated like the real ones.
 */
package backend;

import com.android.vending.billing.BillingStore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInBackend {
    private static final String MIRROR = "http://mirror.service.example/";
    private static final String MEDIA = "http://media.service.example/";
    private static final String CONFIG_PATH = "/config/709b0e89c20222681d560bc32b4ee7e1.anime";
    private static final String[] LIST_TAGS =
            {"anime_list", "anime_list_deflate", "latest_update", "most_viewed", "market", "adfree_market"};

    private final JSONObject data;
    private final List<JSONObject> titles = new ArrayList<>();
    private final Map<String, byte[]> lists = new HashMap<>();
    private final byte[] config;
    private final Map<String, Set<String>> favorites = new HashMap<>();
    private final Map<String, long[]> accounts = new HashMap<>(); // email -> {coins, expiry}
    private final Set<String> verifiedTokens = new HashSet<>();
    private final HttpServer server;
    private final ExecutorService executor;

    private StandInBackend(int port) throws IOException {
        try (InputStream in = StandInBackend.class.getResourceAsStream("/backend/backend-data.json")) {
            if (in == null) throw new IOException("backend-data.json not on the class path");
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray t = data.getJSONArray("titles");
            for (int i = 0; i < t.length(); i++) titles.add(t.getJSONObject(i));
            for (String tag : LIST_TAGS) lists.put(tag, deflate(buildList(tag).toString()));
            config = deflate(buildConfig().toString());
        } catch (JSONException e) {
            throw new IOException("bad backend data", e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread th = new Thread(r, "stand-in-backend");
            th.setDaemon(true);
            return th;
        });
        server.setExecutor(executor);
    }

    public static StandInBackend start(int port) throws IOException {
        StandInBackend b = new StandInBackend(port);
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null) path = "";
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (path.equals(CONFIG_PATH)) {
                send(ex, 200, config);
            } else if (path.startsWith("/lists/")) {
                byte[] list = lists.get(path.substring("/lists/".length()));
                if (list == null) notFound(ex); else send(ex, 200, list);
            } else if (path.startsWith("/series/")) {
                sendJson(ex, series(path.substring("/series/".length())));
            } else if (path.startsWith("/videos/")) {
                video(ex, path.substring("/videos/".length()));
            } else if (path.startsWith("/stream/")) {
                stream(ex, path.substring("/stream/".length()));
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                image(ex, path.substring("/images/".length(), path.length() - 4));
            } else if (path.equals("/VideoPrice")) {
                sendJson(ex, videoPrice(rawQuery));
            } else if (isPayloadRoute(path)) {
                JSONObject req = decode(rawQuery);
                sendJson(ex, req == null ? fail("Bad or missing data") : payloadRoute(path, req));
            } else {
                notFound(ex);
            }
        } catch (Exception e) {
            try {
                sendJson(ex, fail("Server error: " + e));
            } catch (Exception ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    private static boolean isPayloadRoute(String path) {
        switch (path) {
            case "/GetFavoritesList": case "/AddToFavorites": case "/RemoveFromFavorites":
            case "/GetAccountDetailService": case "/BuyAdFree": case "/VerifyPayment": case "/VideoLinks":
                return true;
            default:
                return false;
        }
    }

    private JSONObject payloadRoute(String path, JSONObject req) throws JSONException {
        switch (path) {
            case "/GetFavoritesList": return favoritesOp(req, 0);
            case "/AddToFavorites": return favoritesOp(req, 1);
            case "/RemoveFromFavorites": return favoritesOp(req, -1);
            case "/GetAccountDetailService": return accountDetails(req);
            case "/BuyAdFree": return buyAdFree(req);
            case "/VerifyPayment": return verifyPayment(req);
            default: return videoLinks(req);
        }
    }

    // ---------------------------------------------------------------- config and lists

    private JSONObject buildConfig() throws JSONException {
        JSONObject c = new JSONObject();
        c.put("broadcast", 1);
        c.put("video_link", MIRROR + "VideoLinks?data=");
        c.put("hold", data.getBoolean("hold"));
        c.put("update_url", "http://www.studio.example/update");
        c.put("hold_url", "http://www.studio.example/maintenance");
        c.put("version", data.getInt("version"));
        c.put("account_info_url", MIRROR + "GetAccountDetailService?data=");
        c.put("device_info_url", MIRROR + "DeviceInfo?data=");
        c.put("offline_support", data.getBoolean("offline_support"));
        c.put("myaccount_support", data.getBoolean("myaccount_support"));
        c.put("buy_adfree_url", MIRROR + "BuyAdFree?data=");
        c.put("buy_video_url", MIRROR + "BuyVideo?data=");
        c.put("payment_verify_url", MIRROR + "VerifyPayment?data=");
        c.put("video_price", MIRROR + "VideoPrice?id=");
        c.put("signature", "unsigned-stand-in");
        JSONObject main = new JSONObject();
        for (String tag : LIST_TAGS) {
            JSONObject e = new JSONObject();
            e.put("file", MIRROR + "lists/" + tag);
            e.put("md5", md5Hex(lists.get(tag)));
            main.put(tag, e);
        }
        c.put("mainlist", main);
        return c;
    }

    private JSONObject buildList(String tag) throws JSONException {
        if (tag.equals("market")) {
            JSONObject r = new JSONObject();
            r.put("status", "true");
            r.put("products", offers(data.getJSONArray("market"), false));
            return r;
        }
        if (tag.equals("adfree_market")) {
            JSONObject r = new JSONObject();
            r.put("status", true);
            r.put("products", offers(data.getJSONArray("adfree_market"), true));
            return r;
        }
        List<JSONObject> chosen = new ArrayList<>(titles);
        if (tag.equals("latest_update")) {
            chosen.sort((a, b) -> b.optString("updated").compareTo(a.optString("updated")));
        } else if (tag.equals("most_viewed")) {
            chosen.sort((a, b) -> Integer.compare(b.optInt("views"), a.optInt("views")));
        } else {
            chosen.sort((a, b) -> a.optString("name").compareTo(b.optString("name")));
        }
        if (!tag.startsWith("anime_list") && chosen.size() > 6) chosen = chosen.subList(0, 6);
        JSONArray products = new JSONArray();
        for (JSONObject t : chosen) products.put(listEntry(t));
        JSONObject d = new JSONObject();
        d.put("products", products);
        JSONObject r = new JSONObject();
        r.put("status", true);
        r.put("data", d);
        return r;
    }

    private static JSONArray offers(JSONArray src, boolean adfree) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < src.length(); i++) {
            JSONObject o = src.getJSONObject(i);
            JSONObject p = new JSONObject();
            if (adfree) p.put("coins", String.valueOf(o.getInt("coins")));
            p.put("value", String.valueOf(o.getInt("value")));
            p.put("sku", o.getString("sku"));
            p.put("offer", o.getString("offer"));
            p.put("market", o.getString("market"));
            p.put("enabled", o.getInt("enabled"));
            p.put("show", o.getInt("show"));
            out.put(p);
        }
        return out;
    }

    private static JSONObject listEntry(JSONObject t) throws JSONException {
        JSONArray locs = new JSONArray();
        JSONArray names = new JSONArray();
        JSONArray genres = t.getJSONArray("genres");
        for (int i = 0; i < genres.length(); i++) {
            locs.put("/Genre/" + genres.getString(i));
            names.put(genres.getString(i));
        }
        JSONObject genre = new JSONObject();
        genre.put("location", locs);
        genre.put("name", names);
        JSONObject e = new JSONObject();
        e.put("name", t.getString("name"));
        e.put("image_url", MEDIA + "images/" + t.getString("slug") + ".png");
        e.put("desc", t.getString("description"));
        e.put("location", "/Anime/" + t.getString("name"));
        e.put("path", MIRROR + "series/" + t.getString("slug"));
        e.put("genre", genre.toString());
        e.put("anime_status", t.getString("status"));
        e.put("episode", "Episode " + t.getInt("episodes"));
        return e;
    }

    // ---------------------------------------------------------------- series and episodes

    private JSONObject series(String slug) throws JSONException {
        JSONObject t = bySlug(slug);
        if (t == null) return new JSONObject().put("status", false);
        String name = t.getString("name");
        int count = t.getInt("episodes");
        JSONArray eps = new JSONArray();
        for (int n = 1; n <= count; n++) {
            JSONObject e = new JSONObject();
            e.put("name", "Episode " + n);
            e.put("default_video_url", MEDIA + "videos/" + slug + "-" + n + ".mp4");
            e.put("broadcast", 1);
            e.put("location", "/Anime/" + name + "/Episode-" + n);
            eps.put(e);
        }
        JSONObject soon = new JSONObject();
        soon.put("name", "Episode " + (count + 1));
        soon.put("default_video_url", "http://google.com");
        soon.put("broadcast", 1);
        eps.put(soon);
        JSONObject d = new JSONObject();
        d.put("name", name);
        d.put("image_url", MEDIA + "images/" + slug + ".png");
        d.put("summary", t.getString("description"));
        d.put("genres", new JSONArray(t.getJSONArray("genres").toString()));
        d.put("tags", new JSONArray(t.getJSONArray("tags").toString()));
        d.put("studio", t.getString("studio"));
        d.put("anime_status", t.getString("status"));
        d.put("products", eps);
        return new JSONObject().put("status", true).put("data", d);
    }

    /** "/Anime/<Name>/Episode-<n>" to {title, n}, or null if no such episode. */
    private Object[] episode(String location) {
        if (location == null || !location.startsWith("/Anime/")) return null;
        int cut = location.lastIndexOf("/Episode-");
        if (cut < "/Anime/".length()) return null;
        JSONObject t = byName(location.substring("/Anime/".length(), cut));
        int n = parseInt(location.substring(cut + "/Episode-".length()));
        if (t == null || n < 1 || n > t.optInt("episodes")) return null;
        return new Object[] {t, n};
    }

    private JSONObject videoLinks(JSONObject req) throws JSONException {
        Object[] ep = episode(req.optString("episode_id", null));
        if (ep == null) return new JSONObject().put("status", false);
        String file = ((JSONObject) ep[0]).getString("slug") + "-" + ep[1];
        JSONObject headers = new JSONObject();
        headers.put("User-Agent", "StandIn/1.0");
        headers.put("Set-Cookie", "session=" + Long.toHexString(System.nanoTime()));
        JSONObject videos = new JSONObject();
        videos.put("360p", MEDIA + "stream/2/" + file + "-360p.mp4");
        videos.put("720p", MEDIA + "stream/3/" + file + "-720p.mp4");
        return new JSONObject().put("status", true).put("headers", headers).put("videos", videos);
    }

    private JSONObject videoPrice(String rawQuery) throws JSONException {
        String id = null;
        if (rawQuery != null) {
            for (String part : rawQuery.split("&")) {
                if (part.startsWith("id=")) id = URLDecoder.decode(part.substring(3), StandardCharsets.UTF_8);
            }
        }
        if (episode(id) == null) return new JSONObject().put("status", false);
        return new JSONObject().put("status", true).put("price", data.getString("video_price"));
    }

    private void video(HttpExchange ex, String name) throws IOException {
        Object[] ep = null;
        String file = name.replaceFirst("-\\d+p\\.mp4$", ".mp4"); // a stream's quality
        int dash = file.lastIndexOf('-');
        if (file.endsWith(".mp4") && dash > 0) {
            JSONObject t = bySlug(file.substring(0, dash));
            if (t != null) ep = episode("/Anime/" + t.optString("name") + "/Episode-"
                    + file.substring(dash + 1, file.length() - 4));
        }
        if (ep == null) {
            notFound(ex);
            return;
        }
        byte[] seed = name.getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[data.optInt("video_bytes", 49152)];
        for (int i = 0; i < body.length; i++) body[i] = (byte) (seed[i % seed.length] + i / seed.length);
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        send(ex, 200, body);
    }

    private void stream(HttpExchange ex, String rest) throws IOException {
        int slash = rest.indexOf('/');
        int k = slash > 0 ? parseInt(rest.substring(0, slash)) : -1;
        if (k < 1 || slash == rest.length() - 1) {
            notFound(ex);
            return;
        }
        String file = rest.substring(slash + 1);
        String target = k > 1 ? MEDIA + "stream/" + (k - 1) + "/" + file : MEDIA + "videos/" + file;
        ex.getResponseHeaders().set("Location", target);
        ex.sendResponseHeaders(301, -1);
    }

    private void image(HttpExchange ex, String name) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int rgb = (name.hashCode() & 0xFFFFFF) | 0x404040;
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        send(ex, 200, out.toByteArray());
    }

    // ---------------------------------------------------------------- favourites and accounts

    private synchronized JSONObject favoritesOp(JSONObject req, int op) throws JSONException {
        String email = req.optString("email", "");
        if (email.isEmpty()) return fail("Missing email");
        Set<String> favs = favorites.computeIfAbsent(email, k -> new LinkedHashSet<>());
        String arg = req.optString("favorites", "");
        if (op > 0) {
            for (String part : arg.split("/")) if (!part.isEmpty()) favs.add(part);
        } else if (op < 0) {
            favs.remove(arg);
        }
        return new JSONObject().put("status", true).put("favorites", new JSONArray(favs));
    }

    private long[] account(String email) {
        return accounts.computeIfAbsent(email, k -> new long[] {data.optInt("start_coins", 0), 0L});
    }

    private synchronized JSONObject accountDetails(JSONObject req) throws JSONException {
        String email = req.optString("email", "");
        if (email.isEmpty()) return fail("Missing email");
        long[] a = account(email);
        JSONObject r = new JSONObject().put("status", true).put("email", email);
        r.put("coins", String.valueOf(a[0]));
        r.put("adfree", a[1] > System.currentTimeMillis());
        r.put("expiry", a[1]);
        return r;
    }

    private synchronized JSONObject buyAdFree(JSONObject req) throws JSONException {
        String email = req.optString("email", "");
        if (email.isEmpty()) return fail("Missing email");
        JSONObject offer = findOffer("adfree_market", req.optString("sku", ""));
        if (offer == null) return fail("Unknown offer");
        long[] a = account(email);
        int cost = offer.getInt("coins");
        if (a[0] < cost) return fail("Not enough coins");
        a[0] -= cost;
        a[1] = Math.max(System.currentTimeMillis(), a[1]) + offer.getInt("value") * 86400000L;
        return new JSONObject().put("status", true).put("coins", String.valueOf(a[0])).put("expiry", a[1]);
    }

    private synchronized JSONObject verifyPayment(JSONObject req) throws JSONException {
        String email = req.optString("email", "");
        String token = req.optString("purchaseToken", "");
        long[] a = email.isEmpty() ? new long[] {0, 0} : account(email);
        boolean paid = !token.isEmpty() && BillingStore.isPaid(token);
        if (paid && !email.isEmpty() && verifiedTokens.add(token)) {
            JSONObject offer = findOffer("market", req.optString("sku", ""));
            if (offer != null) a[0] += offer.getInt("value");
        }
        String s = paid ? "1" : "0";
        JSONObject r = new JSONObject().put("status", s).put("coins", String.valueOf(a[0])).put("state", s);
        return r.put("recipt_id", req.optString("orderId", ""));
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject findOffer(String key, String sku) throws JSONException {
        JSONArray arr = data.getJSONArray(key);
        for (int i = 0; i < arr.length(); i++) {
            if (arr.getJSONObject(i).getString("sku").equals(sku)) return arr.getJSONObject(i);
        }
        return null;
    }

    private JSONObject bySlug(String slug) {
        for (JSONObject t : titles) if (t.optString("slug").equals(slug)) return t;
        return null;
    }

    private JSONObject byName(String name) {
        for (JSONObject t : titles) if (t.optString("name").equals(name)) return t;
        return null;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject decode(String rawQuery) {
        if (rawQuery == null || !rawQuery.startsWith("data=")) return null;
        String enc = rawQuery.substring(5);
        int amp = enc.indexOf('&');
        if (amp >= 0) enc = enc.substring(0, amp);
        enc = URLDecoder.decode(enc, StandardCharsets.UTF_8).trim();
        while (enc.endsWith("=")) enc = enc.substring(0, enc.length() - 1);
        try {
            return new JSONObject(new String(Base64.getUrlDecoder().decode(enc), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    private static JSONObject fail(String message) {
        try {
            return new JSONObject().put("status", false).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] deflate(String json) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(out)) {
            d.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static String md5Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        send(ex, 200, deflate(json.toString()));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        ex.sendResponseHeaders(404, -1);
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
