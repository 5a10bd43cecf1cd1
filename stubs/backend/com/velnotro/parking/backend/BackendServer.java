// Stands in for the parking cloud backend the app talks to: the user host (account, lots, devices, orders, messages,
// patrol records, picture upload, plate recognition) and the device host (app upgrade), both served from one port.
package com.velnotro.parking.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.IntPredicate;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {
    private static final Set<String> PUBLIC = Set.of("/appUser/login", "/appUser/refreshToken", "/appUser/getCode",
            "/appUser/verifyCode", "/appUser/fetchPwd", "/picture/upload", "/recognition/plate", "/panel/getUpgradePackage");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final BackendState st;
    private final HttpServer http;
    private final Map<String, Function<Call, JsonElement>> routes = new HashMap<>();

    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class Call {
        JsonObject body = new JsonObject(), user;
        BackendState.Session session;
        String base, token, centerId;
        byte[] image;

        String s(String k) {
            return BackendServer.s(body, k);
        }

        String need(String k) {
            String v = s(k);
            if (v == null || v.isEmpty()) throw new Fail(100001, "Missing parameter: " + k);
            return v;
        }

        int i(String k, int def) {
            return BackendServer.i(body, k, def);
        }
    }

    private BackendServer(int port, Reader seed) throws IOException {
        st = new BackendState(seed);
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    // ------------------------------------------------------------------ test-facing API

    /** Starts on PORT (0 = any free port) with the class-path seed /backend-seed.json. */
    public static BackendServer start(int port) {
        try (Reader r = new InputStreamReader(Objects.requireNonNull(
                BackendServer.class.getResourceAsStream("/backend-seed.json"), "backend-seed.json"), UTF_8)) {
            return new BackendServer(port, r);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static BackendServer start(int port, Path seed) {
        try (Reader r = Files.newBufferedReader(seed, UTF_8)) {
            return new BackendServer(port, r);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer s = args.length > 1 ? start(port, Path.of(args[1])) : start(port);
        System.out.println("Backend listening on " + s.url());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The live state (users, lots, devices with points and logs, orders, messages, workRecords, controls,
     *  faultReports, inspections, smsCodes); lock on it while reading from another thread. */
    public JsonObject state() {
        return st.data;
    }

    public String lastSmsCode(String phone, int type) {
        synchronized (st.data) {
            JsonObject c = st.data.getAsJsonObject("smsCodes").getAsJsonObject(phone + "/" + type);
            return c == null ? null : c.get("code").getAsString();
        }
    }

    /** Expires the access token (null = every one); the next call with it answers 200001. */
    public void expireToken(String token) {
        synchronized (st.data) {
            st.byToken.values().stream().filter(s -> token == null || token.equals(s.token)).forEach(s -> s.tokenExpiry = 0);
        }
    }

    /** Ends the session of token (null = every one): its next call answers status (200302 kicked, 200301 cancelled). */
    public void kick(String token, int status) {
        synchronized (st.data) {
            st.byToken.values().stream().filter(s -> token == null || token.equals(s.token)).forEach(s -> s.kick = status);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") && "GET".equals(ex.getRequestMethod())) {
                byte[] f;
                synchronized (st.data) {
                    f = st.files.get(path.substring(7));
                }
                if (f == null) send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
                else send(ex, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive"
                        : path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", f);
                return;
            }
            String route = route(path);
            if (route == null || !"POST".equals(ex.getRequestMethod())) {
                send(ex, route == null ? 404 : 405, "text/plain", (route == null ? "Not found" : "Method not allowed").getBytes(UTF_8));
                return;
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            JsonObject env = new JsonObject();
            synchronized (st.data) {
                try {
                    Call c = call(ex, raw);
                    if (!PUBLIC.contains(route)) auth(c);
                    JsonElement data = routes.get(route).apply(c);
                    env.addProperty("status", data == null ? -2 : 0);
                    env.addProperty("message", data == null ? "No content" : "success");
                    if (data != null) env.add("data", data);
                } catch (Fail f) {
                    env.addProperty("status", f.status);
                    env.addProperty("message", f.getMessage());
                } catch (RuntimeException e) {
                    env.addProperty("status", 500);
                    env.addProperty("message", String.valueOf(e));
                }
            }
            send(ex, 200, "application/json;charset=utf-8", GSON.toJson(env).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The known path the request ends with, so a base URL with a path prefix still reaches it. */
    private String route(String path) {
        for (String p = path; ; ) {
            if (routes.containsKey(p)) return p;
            int i = p.indexOf('/', 1);
            if (i < 0) return null;
            p = p.substring(i);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private Call call(HttpExchange ex, byte[] raw) {
        Call c = new Call();
        String host = ex.getRequestHeaders().getFirst("Host");
        c.base = "http://" + (host != null ? host : "127.0.0.1:" + port());
        c.token = ex.getRequestHeaders().getFirst("Authorization");
        c.centerId = ex.getRequestHeaders().getFirst("CenterId");
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) c.image = part(raw, type, "image");
        else if (raw.length > 0) {
            JsonElement b = JsonParser.parseString(new String(raw, UTF_8));
            if (b.isJsonObject()) c.body = b.getAsJsonObject();
        }
        return c;
    }

    private static byte[] part(byte[] body, String type, String name) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String s = new String(body, ISO_8859_1);
        for (int i = s.indexOf(boundary), next; i >= 0; i = next) {
            next = s.indexOf(boundary, i + boundary.length());
            if (next < 0) break;
            String p = s.substring(i + boundary.length(), next);
            int h = p.indexOf("\r\n\r\n");
            if (h > 0 && p.substring(0, h).contains("name=\"" + name + "\"")) return p.substring(h + 4, p.length() - 2).getBytes(ISO_8859_1);
        }
        return null;
    }

    private void auth(Call c) {
        BackendState.Session s = c.token == null ? null : st.byToken.get(c.token);
        if (s != null && s.kick != 0) {
            st.close(s);
            throw kicked(s.kick);
        }
        if (s == null || s.tokenExpiry < System.currentTimeMillis()) throw new Fail(200001, "Session timed out");
        c.session = s;
        c.user = st.find("users", "userId", s.userId);
    }

    private static Fail kicked(int status) {
        return new Fail(status, status == 200301 ? "Account cancelled" : "Account logged in elsewhere");
    }

    // ------------------------------------------------------------------ endpoints

    private void on(String path, Function<Call, JsonElement> f) {
        routes.put(path, f);
    }

    private void routes() {
        // account
        on("/appUser/login", c -> {
            String acc = c.need("user"), pwd = c.need("password");
            JsonObject u = st.find("users", "account", acc);
            if (u == null) u = st.find("users", "mobile", acc);
            if (u == null) throw new Fail(200110, "Account does not exist");
            if (!pwd.equalsIgnoreCase(s(u, "password"))) throw new Fail(200109, "Wrong account or password");
            return tokens(st.open(s(u, "userId")));
        });
        on("/appUser/refreshToken", c -> {
            BackendState.Session s = c.token == null ? null : st.byRefresh.get(c.token);
            if (s != null && s.kick != 0) {
                st.close(s);
                throw kicked(s.kick);
            }
            if (s == null || s.refreshExpiry < System.currentTimeMillis()) throw new Fail(200001, "Refresh token invalid");
            return tokens(st.renew(s));
        });
        on("/appUser/logout", c -> {
            st.close(c.session);
            return new JsonObject();
        });
        on("/appUser/getInfo", c -> userInfo(c.user));
        on("/appUser/getCode", c -> {
            String phone = c.need("phone");
            int type = c.i("type", -1);
            if (type < 0 || type > 2) throw new Fail(200117, "Wrong code type");
            boolean known = st.find("users", "mobile", phone) != null;
            if (type == 1 && known) throw new Fail(200105, "Phone number already registered");
            if (type != 1 && !known) throw new Fail(200110, "Account does not exist");
            st.issueCode(phone, type);
            return new JsonObject();
        });
        on("/appUser/verifyCode", c -> {
            code(c.need("phone"), c.i("type", -1), c.need("code"), false);
            return new JsonObject();
        });
        on("/appUser/fetchPwd", c -> {
            String phone = c.need("phone"), pwd = c.need("password");
            JsonObject u = st.find("users", "mobile", phone);
            if (u == null) throw new Fail(200110, "Account does not exist");
            code(phone, 0, c.need("code"), true);
            u.addProperty("password", pwd.toLowerCase());
            return new JsonObject();
        });
        on("/appUser/updatePassword", c -> {
            String pwd = c.need("password");
            code(s(c.user, "mobile"), 2, c.need("code"), true);
            c.user.addProperty("password", pwd.toLowerCase());
            return new JsonObject();
        });
        on("/appUser/updatePhone", c -> {
            String phone = c.need("phone");
            if (st.find("users", "mobile", phone) != null) throw new Fail(200105, "Phone number already registered");
            code(phone, 1, c.need("code"), true);
            c.user.addProperty("mobile", phone);
            return new JsonObject();
        });
        on("/systemUser/change/operation", c -> {
            String id = c.need("operationCenterId");
            if (!has(c.user.getAsJsonArray("centers"), id)) throw new Fail(100004, "No permission for this operation centre");
            c.user.addProperty("choiceCenter", id);
            return new JsonObject();
        });

        // lots and devices
        on("/appUser/park/list", c -> {
            String center = center(c), name = c.s("parkingName");
            List<JsonObject> lots = new ArrayList<>();
            for (JsonElement e : st.arr("lots")) {
                JsonObject lot = e.getAsJsonObject();
                if (center.equals(s(lot, "operationCenterId")) && (name == null || s(lot, "parkingName").contains(name))) lots.add(lotView(c, lot));
            }
            if (c.body.has("longitude") && c.body.has("latitude")) {
                double lng = c.body.get("longitude").getAsDouble(), lat = c.body.get("latitude").getAsDouble(), k = Math.cos(Math.toRadians(lat));
                lots.sort(Comparator.comparingDouble(l -> Math.pow(lat - l.get("parkingLatitude").getAsDouble(), 2)
                        + Math.pow((lng - l.get("parkingLongitude").getAsDouble()) * k, 2)));
            }
            return array(lots);
        });
        on("/appUser/park/info", c -> lotView(c, lot(c, c.need("parkingId"))));
        on("/appUser/device/list", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject d : devicesOf(s(lot(c, c.need("parkingId")), "id"))) rows.add(lockView(c, d));
            return page(rows, c.body, "pageNum");
        });
        on("/appUser/device/info", c -> lockView(c, device(c, c.need("deviceId"))));
        on("/appUser/device/pointData", c -> device(c, c.need("deviceId")).getAsJsonArray("points").deepCopy());
        on("/appUser/device/control", c -> {
            JsonObject d = device(c, c.need("deviceId"));
            JsonArray cmds = c.body.has("commandList") ? c.body.getAsJsonArray("commandList") : new JsonArray();
            if (cmds.size() == 0) throw new Fail(100001, "Missing parameter: commandList");
            if (i(d, "online", 0) != 1) throw new Fail(200221, "Device is not online");
            for (JsonElement e : cmds) {
                JsonObject cmd = e.getAsJsonObject();
                int idx = i(cmd, "i", -1);
                String v = s(cmd, "v");
                boolean on = "true".equals(v) || "1".equals(v);
                setPoint(d, idx, v);
                if (idx == 18 || idx == 44) {
                    d.addProperty("boardStatus", on ? 2 : 4);
                    d.addProperty("upReason", idx == 18 && on);
                    setPoint(d, 20, on ? "2" : "4");
                    setPoint(d, 69, on ? point(d, 56) : "0");
                }
            }
            JsonObject rec = new JsonObject();
            rec.add("deviceId", d.get("deviceId"));
            rec.add("userId", c.user.get("userId"));
            rec.add("commandList", cmds.deepCopy());
            rec.addProperty("time", BackendState.now());
            st.arr("controls").add(rec);
            log(d, "Remote control", cmds.toString());
            return new JsonObject();
        });
        on("/device/setDeviceIdle", c -> {
            JsonObject d = device(c, c.need("deviceId"));
            for (JsonObject o : orders(s(d, "parkingId"), "charge")) {
                if (s(d, "deviceId").equals(s(o, "deviceId")) && i(o, "orderStatus", 0) == 0) {
                    JsonObject q = quote(o);
                    for (String k : new String[]{"endTime", "parkingDuration", "payableAmount"}) o.add(k, q.get(k));
                    o.addProperty("orderStatus", 3);
                }
            }
            for (String k : new String[]{"plateNo", "plateColor", "placementTime"}) d.remove(k);
            d.addProperty("leisureFlag", 0);
            d.addProperty("photoFlag", 0);
            d.addProperty("fleeFlag", 0);
            d.addProperty("boardStatus", 4);
            d.addProperty("upReason", false);
            d.add("pictureList", new JsonArray());
            setPoint(d, 1, "00");
            setPoint(d, 20, "4");
            setPoint(d, 69, "0");
            log(d, "Order closed", "Space set idle by " + s(c.user, "username"));
            return new JsonObject();
        });
        on("/device/deivceLog", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : device(c, c.need("deviceId")).getAsJsonArray("logs"))
                if (inRange(s(e.getAsJsonObject(), "createTime"), c.body)) rows.add(e.getAsJsonObject().deepCopy());
            return page(newestFirst(rows, "createTime"), c.body, "pageNumber");
        });
        on("/device/orderList", c -> {
            JsonObject d = device(c, c.need("deviceId"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : orders(s(d, "parkingId"), null)) {
                if (!s(d, "deviceId").equals(s(o, "deviceId")) || !inRange(s(o, "placementTime"), c.body)) continue;
                JsonObject v = orderView(c, o);
                String kind = s(o, "kind");
                v.addProperty("fleeFlag", "flee".equals(kind) ? 1 : 0);
                v.addProperty("illegalFlag", "illegal".equals(kind) ? 1 : 0);
                v.addProperty("orderType", "charge".equals(kind) ? 1 : "illegal".equals(kind) ? 2 : 3);
                v.addProperty("payType", i(o, "payType", 0));
                String photos = s(v, "photoUrls");
                if (photos != null && !photos.isEmpty()) v.addProperty("photoUrl", photos.split(",")[0]);
                long sec = i(v, "parkingDuration", 0);
                v.addProperty("timeDifference", String.format("%dh%02dm", sec / 3600, sec % 3600 / 60));
                rows.add(v);
            }
            return page(newestFirst(rows, "placementTime"), c.body, "pageNumber");
        });
        on("/firmware/list/getByDeviceId", c -> {
            JsonObject d = device(c, c.need("deviceId"));
            JsonArray out = new JsonArray();
            for (JsonElement e : st.arr("firmware")) {
                JsonObject f = e.getAsJsonObject().deepCopy(), pkg = f.getAsJsonObject("upgradePackage");
                String type = s(f.getAsJsonObject("productFirmwareType"), "serialNumber"), end = s(f.getAsJsonObject("upgradeTask"), "endVersion");
                boolean current = false;
                for (JsonElement v : d.getAsJsonArray("versionList"))
                    current |= type.equals(s(v.getAsJsonObject(), "firmwareType")) && end.equals(s(v.getAsJsonObject(), "softVersion"));
                if (current) continue;
                byte[] file = st.files.get(s(pkg, "filePath").replace("/files/", ""));
                if (file != null) pkg.addProperty("fileMd5", BackendState.md5(file));
                pkg.addProperty("filePath", abs(c, s(pkg, "filePath")));
                out.add(f);
            }
            return out;
        });
        on("/common/enum", c -> {
            JsonArray a = st.data.getAsJsonObject("enums").getAsJsonArray(c.need("enumCode"));
            return a == null ? new JsonArray() : a.deepCopy();
        });
        on("/device/faultReport", c -> {
            JsonObject d = device(c, c.need("deviceId"));
            JsonObject rec = c.body.deepCopy();
            c.need("faultTypeCodes");
            rec.add("userId", c.user.get("userId"));
            rec.addProperty("createTime", BackendState.now());
            st.arr("faultReports").add(rec);
            log(d, "Fault report", s(rec, "faultTypeCodes"));
            return new JsonObject();
        });
        on("/qrcode/list", c -> {
            String qr = c.s("qrCode"), num = c.s("parkingNumber");
            for (JsonObject d : devicesOf(s(lot(c, c.need("parkingId")), "id"))) {
                if (qr != null ? codes(d).contains(qr) : num != null && num.equals(s(d, "parkingNumber"))) {
                    JsonObject o = new JsonObject();
                    o.add("deviceId", d.get("deviceId"));
                    o.add("parkingNumber", d.get("parkingNumber"));
                    JsonArray list = new JsonArray();
                    codes(d).forEach(list::add);
                    o.add("qrCodeList", list);
                    return o;
                }
            }
            return new JsonObject();
        });
        on("/qrcode/update", c -> {
            JsonObject d = device(c, c.need("deviceId"));
            String nw = c.need("newQrcodeId"), old = c.need("oldQrcodeId");
            List<String> codes = codes(d);
            if (!codes.contains(old)) throw new Fail(200223, "QR code " + old + " is not bound to this device");
            if (codeOwner(nw) != null) throw new Fail(200223, "QR code " + nw + " is already bound");
            codes.set(codes.indexOf(old), nw);
            d.addProperty("qrcode", String.join(",", codes));
            return new JsonObject();
        });
        on("/device/entering", c -> {
            JsonObject lot = lot(c, c.need("parkId"));
            String sn = c.need("sn");
            c.need("firstQrcode");
            if (st.find("devices", "sn", sn) != null) throw new Fail(200220, "Device already exists");
            List<String> codes = new ArrayList<>();
            for (String k : new String[]{"firstQrcode", "secQrcode", "thirdQrcode"}) {
                String v = c.s(k);
                if (v == null || v.isEmpty()) continue;
                if (codeOwner(v) != null || codes.contains(v)) throw new Fail(200223, "QR code " + v + " is already bound");
                codes.add(v);
            }
            JsonObject d = new JsonObject();
            d.addProperty("deviceId", st.nextId());
            d.add("parkingId", new JsonPrimitive(Long.parseLong(s(lot, "id"))));
            d.addProperty("sn", sn);
            d.addProperty("extAddr", sn);
            d.addProperty("parkingNumber", Objects.toString(c.s("parkingNumber"), ""));
            d.addProperty("bleMac", "");
            for (String k : new String[]{"online", "leisureFlag", "photoFlag", "abnormalFlag", "lowPowerFlag", "malfunctionFlag", "fleeFlag", "chargBattery"})
                d.addProperty(k, 0);
            d.addProperty("normalFlag", 1);
            d.addProperty("boardStatus", 4);
            d.addProperty("upReason", false);
            d.addProperty("qrcode", String.join(",", codes));
            d.add("versionList", new JsonArray());
            d.add("pictureList", new JsonArray());
            st.expandPoints(d);
            st.arr("devices").add(d);
            log(d, "Device entered", "Entered by " + s(c.user, "username"));
            JsonObject o = new JsonObject();
            o.add("deviceId", d.get("deviceId"));
            return o;
        });
        on("/picture/upload", this::store);
        // A plain stand-in for the plate-recognition service: the photo is stored, no plate is read.
        on("/recognition/plate", c -> {
            JsonObject o = store(c);
            o.addProperty("plateNo", "");
            o.addProperty("plateColor", 0);
            return o;
        });
        on("/polling/save", c -> savePhotos(c, false));
        on("/illegal/save", c -> savePhotos(c, true));

        // statistics and orders
        on("/charge/statistics", c -> {
            JsonObject p = stats(c, "charge", t -> t == 0 ? s -> s == 3 : t == 1 ? s -> s >= 5 && s <= 8 : s -> true);
            int proceeds = 0, refund = 0;
            for (JsonObject o : orders(c.need("parkingId"), "charge")) {
                if (!inRange(s(o, "placementTime"), c.body)) continue;
                int s = i(o, "orderStatus", 0);
                if (s == 3) proceeds += i(o, "actualAmount", 0);
                if (s >= 5 && s <= 8) refund += i(o, "actualAmount", 0);
            }
            p.addProperty("totalProceeds", proceeds);
            p.addProperty("totalRefund", refund);
            return p;
        });
        on("/inout/statistics", c -> {
            String lotId = s(lot(c, c.need("parkingId")), "id");
            int type = c.i("searchType", -1), in = 0, out = 0;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : st.arr("inout")) {
                JsonObject r = e.getAsJsonObject();
                if (!lotId.equals(s(r, "parkingId")) || !inRange(s(r, "inoutTime"), c.body)) continue;
                if (i(r, "inoutType", 0) == 1) in++;
                else out++;
                if (type < 0 || i(r, "inoutType", 0) == type) rows.add(r.deepCopy());
            }
            JsonObject p = page(newestFirst(rows, "inoutTime"), c.body, "pageNumber");
            p.addProperty("totalIn", in);
            p.addProperty("totalOut", out);
            return p;
        });
        on("/illegal/statistics", c -> stats(c, "illegal", t -> t == 2 ? s -> s != 3 : t == 3 ? s -> s == 3 : s -> true));
        on("/flee/statistics", c -> stats(c, "flee", t -> {
            int want = t == 2 ? 12 : t == 3 ? 10 : t == 4 ? 3 : t == 5 ? 13 : -1;
            return s -> want < 0 || s == want;
        }));
        on("/illegal/timingCharge/info", c -> {
            JsonObject o = order(c, "illegal"), v = orderView(c, o);
            if (i(o, "orderStatus", 0) == 0) quote(o).entrySet().forEach(e -> v.add(e.getKey(), e.getValue()));
            return v;
        });
        on("/illegal/info", c -> detail(c, order(c, "illegal")));
        on("/flee/info", c -> detail(c, order(c, "flee")));
        on("/illegal/settlement", c -> settle(c, order(c, "illegal"), 0));
        on("/flee/settlement", c -> settle(c, order(c, "flee"), 12));
        on("/flee/reorder", c -> move(order(c, "flee"), 12, 10));
        on("/order/flee/close", c -> move(order(c, "flee"), 10, 13));

        // patrol
        on("/appUser/signStatus", c -> {
            JsonObject open = openRecord(c.user), o = new JsonObject();
            o.addProperty("signStatus", open == null ? 0 : 1);
            if (open != null) o.add("id", open.get("id"));
            return o;
        });
        on("/appUser/sign", c -> {
            int type = c.i("signType", 0);
            JsonObject lot = lot(c, c.need("parkingId")), rec = openRecord(c.user), point = new JsonObject();
            for (String k : new String[]{"longitude", "latitude", "location", "speed", "bearing", "time"})
                if (c.body.has(k)) point.add(k, c.body.get(k));
            String now = BackendState.now();
            if (type == 1 && rec == null) {
                rec = new JsonObject();
                rec.addProperty("id", st.nextId());
                rec.add("userId", c.user.get("userId"));
                rec.addProperty("signDate", now.substring(0, 10));
                rec.addProperty("signInTime", now);
                rec.add("signInParkingName", lot.get("parkingName"));
                rec.addProperty("warningCount", "0");
                rec.add("trackList", new JsonArray());
                st.arr("workRecords").add(rec);
            } else if (type == 2) {
                if (rec == null) throw new Fail(100002, "Not signed in");
                rec.addProperty("signOutTime", now);
                rec.add("signOutParkingName", lot.get("parkingName"));
                rec.addProperty("workDuration", (BackendState.seconds(now) - BackendState.seconds(s(rec, "signInTime"))) / 60);
            } else if (type != 1) throw new Fail(100002, "Wrong parameter: signType");
            rec.getAsJsonArray("trackList").add(point);
            JsonObject o = new JsonObject();
            o.add("id", rec.get("id"));
            return o;
        });
        on("/appUser/track/upload", c -> {
            JsonObject rec = record(c);
            if (rec.has("signOutTime")) throw new Fail(100002, "Work record already closed");
            if (!c.body.has("trackList")) throw new Fail(100001, "Missing parameter: trackList");
            rec.getAsJsonArray("trackList").addAll(c.body.getAsJsonArray("trackList"));
            return new JsonObject();
        });
        on("/appUser/track/info", c -> {
            JsonObject o = new JsonObject();
            o.add("trackList", record(c).getAsJsonArray("trackList").deepCopy());
            return o;
        });
        on("/appUser/workRecord/list", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : st.arr("workRecords")) {
                JsonObject r = e.getAsJsonObject();
                if (!s(c.user, "userId").equals(s(r, "userId")) || !inRange(s(r, "signInTime"), c.body)) continue;
                JsonObject v = r.deepCopy();
                v.remove("trackList");
                rows.add(v);
            }
            return page(newestFirst(rows, "signInTime"), c.body, "pageNumber");
        });

        // messages
        on("/appUser/message/list", c -> {
            String name = c.s("parkingName");
            int type = c.i("messageType", -1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : st.arr("messages")) {
                JsonObject m = e.getAsJsonObject();
                if ((name == null || name.isEmpty() || Objects.toString(s(m, "parkingName"), "").contains(name))
                        && (type < 0 || i(m, "messageType", 0) == type) && inRange(s(m, "createTime"), c.body)) rows.add(m.deepCopy());
            }
            return page(newestFirst(rows, "createTime"), c.body, "pageNumber");
        });
        on("/appUser/message/info", c -> message(c).deepCopy());
        on("/appUser/message/read", c -> {
            message(c).addProperty("readFlag", 1);
            return new JsonObject();
        });
        on("/appUser/message/allRead", c -> {
            for (JsonElement e : st.arr("messages")) e.getAsJsonObject().addProperty("readFlag", 1);
            return new JsonObject();
        });

        // device host
        on("/panel/getUpgradePackage", c -> {
            JsonObject up = st.data.getAsJsonObject("upgrade");
            if (c.i("applicationType", 0) != 0 || !s(up, "projectId").equals(c.s("projectId"))) return null;
            JsonObject v = up.deepCopy();
            v.remove("apkFile");
            v.remove("projectId");
            v.addProperty("apkUrl", c.base + "/files/" + s(up, "apkFile"));
            v.addProperty("apkMd5", BackendState.md5(st.files.get(s(up, "apkFile"))));
            return v;
        });
    }

    // ------------------------------------------------------------------ helpers

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int i(JsonObject o, String k, int def) {
        String v = s(o, k);
        try {
            return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new Fail(100002, "Wrong parameter: " + k);
        }
    }

    private static boolean has(JsonArray a, String v) {
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private static String abs(Call c, String url) {
        return url != null && url.startsWith("/") ? c.base + url : url;
    }

    private void code(String phone, int type, String code, boolean consume) {
        if (!st.checkCode(phone, type, code, consume)) throw new Fail(200116, "Verification code wrong or expired");
    }

    private static JsonObject tokens(BackendState.Session s) {
        JsonObject t = new JsonObject();
        t.addProperty("token", s.token);
        t.addProperty("refreshToken", s.refreshToken);
        return t;
    }

    private JsonObject userInfo(JsonObject u) {
        JsonObject info = new JsonObject(), user = new JsonObject();
        for (String k : new String[]{"userId", "username", "mobile"}) user.add(k, u.get(k));
        info.add("userInfo", user);
        JsonArray list = new JsonArray(), tree = new JsonArray();
        for (JsonElement id : u.getAsJsonArray("centers")) {
            JsonObject ctr = st.find("centers", "operationCenterId", id.getAsString()), ci = new JsonObject(), node = ctr.deepCopy();
            boolean chosen = id.getAsString().equals(s(u, "choiceCenter"));
            JsonArray res = new JsonArray();
            for (JsonElement r : ctr.getAsJsonArray("resources")) {
                JsonObject o = new JsonObject();
                o.add("id", r);
                res.add(o);
            }
            ci.addProperty("choiceFlag", chosen ? 1 : 0);
            ci.add("operationCenterId", ctr.get("operationCenterId"));
            ci.add("operationName", ctr.get("operationName"));
            ci.add("resourceList", res);
            list.add(ci);
            node.remove("resources");
            node.addProperty("choiceFlag", chosen);
            node.add("label", ctr.get("operationName"));
            node.add("menuVoList", res.deepCopy());
            node.add("children", new JsonArray());
            tree.add(node);
        }
        info.add("centerInfoList", list);
        info.add("operationCenterTreeVoList", tree);
        return info;
    }

    /** The CenterId header when it is one of the user's centres, else the centre the user chose last. */
    private String center(Call c) {
        return c.centerId != null && has(c.user.getAsJsonArray("centers"), c.centerId) ? c.centerId : s(c.user, "choiceCenter");
    }

    private JsonObject lot(Call c, String id) {
        JsonObject lot = st.find("lots", "id", id);
        if (lot == null) throw new Fail(200304, "Parking lot not found");
        if (!has(c.user.getAsJsonArray("centers"), s(lot, "operationCenterId"))) throw new Fail(100004, "No permission for this parking lot");
        return lot;
    }

    private JsonObject device(Call c, String id) {
        JsonObject d = st.find("devices", "deviceId", id);
        if (d == null) throw new Fail(200203, "Device does not exist");
        lot(c, s(d, "parkingId"));
        return d;
    }

    private JsonObject order(Call c, String kind) {
        JsonObject o = st.find("orders", "id", c.need("id"));
        if (o == null || !kind.equals(s(o, "kind"))) throw new Fail(200304, "Order not found");
        lot(c, s(o, "parkingId"));
        return o;
    }

    private JsonObject record(Call c) {
        JsonObject r = st.find("workRecords", "id", c.need("id"));
        if (r == null || !s(c.user, "userId").equals(s(r, "userId"))) throw new Fail(200304, "Work record not found");
        return r;
    }

    private JsonObject message(Call c) {
        JsonObject m = st.find("messages", "id", c.need("id"));
        if (m == null) throw new Fail(200304, "Message not found");
        return m;
    }

    private JsonObject openRecord(JsonObject user) {
        for (JsonElement e : st.arr("workRecords")) {
            JsonObject r = e.getAsJsonObject();
            if (s(user, "userId").equals(s(r, "userId")) && !r.has("signOutTime")) return r;
        }
        return null;
    }

    private List<JsonObject> devicesOf(String lotId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : st.arr("devices")) if (lotId.equals(s(e.getAsJsonObject(), "parkingId"))) list.add(e.getAsJsonObject());
        return list;
    }

    /** Orders of a lot, of one kind (charge, illegal, flee) or all when kind is null. */
    private List<JsonObject> orders(String lotId, String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : st.arr("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (lotId.equals(s(o, "parkingId")) && (kind == null || kind.equals(s(o, "kind")))) list.add(o);
        }
        return list;
    }

    private static List<String> codes(JsonObject d) {
        List<String> list = new ArrayList<>(Arrays.asList(Objects.toString(s(d, "qrcode"), "").split(",")));
        list.removeIf(String::isEmpty);
        return list;
    }

    private JsonObject codeOwner(String code) {
        for (JsonElement e : st.arr("devices")) if (codes(e.getAsJsonObject()).contains(code)) return e.getAsJsonObject();
        return null;
    }

    private static long elapsed(String since) {
        return since == null ? 0 : Math.max(0, System.currentTimeMillis() / 1000 - BackendState.seconds(since));
    }

    private JsonObject lotView(Call c, JsonObject lot) {
        JsonObject v = lot.deepCopy();
        v.remove("hourlyRate");
        JsonArray urls = new JsonArray();
        for (JsonElement u : lot.getAsJsonArray("urlList")) urls.add(abs(c, u.getAsString()));
        v.add("urlList", urls);
        int total = 0, free = 0, notEntering = 0, low = 0, off = 0, abnormal = 0, broken = 0, illegal = 0, flee = 0;
        for (JsonObject d : devicesOf(s(lot, "id"))) {
            total++;
            boolean busy = i(d, "leisureFlag", 0) == 1;
            if (!busy) free++;
            if (busy && i(d, "photoFlag", 0) == 0) notEntering++;
            if (i(d, "lowPowerFlag", 0) == 1) low++;
            if (i(d, "online", 0) != 1) off++;
            if (i(d, "abnormalFlag", 0) == 1) abnormal++;
            if (i(d, "malfunctionFlag", 0) == 1) broken++;
        }
        for (JsonObject o : orders(s(lot, "id"), null)) {
            int s = i(o, "orderStatus", 0);
            if ("illegal".equals(s(o, "kind")) && s == 0) illegal++;
            if ("flee".equals(s(o, "kind")) && (s == 12 || s == 10)) flee++;
        }
        int[] n = {total, free, total - free, notEntering, low, off, abnormal, broken, illegal, flee};
        String[] k = {"totalNum", "freeNum", "occupyNum", "notEnteringNum", "lowPowerNum", "offLineNum", "abnormalNum", "malfunctionNum", "illegalNum", "fleeNum"};
        for (int j = 0; j < k.length; j++) v.addProperty(k[j], n[j]);
        return v;
    }

    private JsonObject lockView(Call c, JsonObject d) {
        JsonObject v = d.deepCopy(), lot = st.find("lots", "id", s(d, "parkingId"));
        v.remove("points");
        v.remove("logs");
        v.addProperty("parkingDuration", i(d, "leisureFlag", 0) == 1 ? elapsed(s(d, "placementTime")) : 0);
        v.add("battery", d.get("chargBattery"));
        for (JsonElement p : v.getAsJsonArray("pictureList")) p.getAsJsonObject().addProperty("absoluteUrl", abs(c, s(p.getAsJsonObject(), "photoUrl")));
        for (String k : new String[]{"province", "city", "district", "detailedAddress", "longitude", "latitude"}) v.addProperty(k, s(lot, k));
        return v;
    }

    private static JsonObject orderView(Call c, JsonObject o) {
        JsonObject v = o.deepCopy();
        if (i(o, "orderStatus", 0) == 0) v.addProperty("parkingDuration", elapsed(s(o, "placementTime")));
        String photos = s(o, "photoUrls");
        if (photos != null) {
            List<String> urls = new ArrayList<>();
            for (String p : photos.split(",")) if (!p.isEmpty()) urls.add(abs(c, p));
            v.addProperty("photoUrls", String.join(",", urls));
        }
        return v;
    }

    private JsonObject detail(Call c, JsonObject o) {
        JsonObject v = orderView(c, o);
        v.add("parkingName", st.find("lots", "id", s(o, "parkingId")).get("parkingName"));
        return v;
    }

    /** The bill of a running order if it ended now: every started hour at the lot's hourly rate. */
    private JsonObject quote(JsonObject o) {
        long sec = elapsed(s(o, "placementTime"));
        JsonObject q = new JsonObject();
        q.addProperty("endTime", BackendState.now());
        q.addProperty("parkingDuration", sec);
        q.addProperty("payableAmount", (sec + 3599) / 3600 * i(st.find("lots", "id", s(o, "parkingId")), "hourlyRate", 0));
        return q;
    }

    private JsonObject stats(Call c, String kind, Function<Integer, IntPredicate> bySearchType) {
        IntPredicate keep = bySearchType.apply(c.i("searchType", -1));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : orders(s(lot(c, c.need("parkingId")), "id"), kind))
            if (keep.test(i(o, "orderStatus", 0)) && inRange(s(o, "placementTime"), c.body)) rows.add(orderView(c, o));
        return page(newestFirst(rows, "placementTime"), c.body, "pageNumber");
    }

    /** chargeType 1 charges the bill (by duration for a running order), 2 the given actualAmount (fen). */
    private JsonObject settle(Call c, JsonObject o, int from) {
        int type = c.i("chargeType", 0), amount = c.i("actualAmount", -1);
        if (i(o, "orderStatus", 0) != from) throw new Fail(200206, "Order already processed");
        if (type != 1 && type != 2) throw new Fail(100002, "Wrong parameter: chargeType");
        if (type == 2 && amount < 0) throw new Fail(100001, "Missing parameter: actualAmount");
        if (from == 0) quote(o).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        o.addProperty("actualAmount", type == 1 ? i(o, "payableAmount", 0) : amount);
        o.addProperty("chargeType", type);
        if (c.s("fleeReason") != null) o.addProperty("fleeReason", c.s("fleeReason"));
        o.addProperty("tradeTime", BackendState.now());
        o.addProperty("orderStatus", 3);
        return new JsonObject();
    }

    private static JsonObject move(JsonObject o, int from, int to) {
        if (i(o, "orderStatus", 0) != from) throw new Fail(200206, "Order state does not allow this");
        o.addProperty("orderStatus", to);
        return new JsonObject();
    }

    private JsonObject store(Call c) {
        if (c.image == null || c.image.length == 0) throw new Fail(200218, "No image file");
        String name = "img" + st.nextId() + ".jpg";
        st.files.put(name, c.image);
        JsonObject o = new JsonObject();
        o.addProperty("absoluteUrl", c.base + "/files/" + name);
        o.addProperty("photoUrl", "/files/" + name);
        return o;
    }

    /** Inspection (polling) or illegal-parking photos: the device shows the plate and photos; illegal opens an order. */
    private JsonObject savePhotos(Call c, boolean illegal) {
        JsonObject d = device(c, c.need("deviceId"));
        String plateNo = c.need("plateNo"), plateUrl = c.need("plateUrl"), photos = Objects.toString(c.s("photoUrls"), "");
        int color = c.i("plateColor", 0);
        JsonArray pics = new JsonArray();
        pics.add(picture(plateUrl, 1));
        for (String p : photos.split(",")) if (!p.isEmpty()) pics.add(picture(p, 0));
        d.addProperty("plateNo", plateNo);
        d.addProperty("plateColor", color);
        d.add("pictureList", pics);
        JsonObject out = new JsonObject();
        if (!illegal) {
            d.addProperty("photoFlag", 1);
            JsonObject rec = c.body.deepCopy();
            rec.add("userId", c.user.get("userId"));
            rec.addProperty("createTime", BackendState.now());
            st.arr("inspections").add(rec);
            return out;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", st.nextId());
        o.addProperty("kind", "illegal");
        o.addProperty("parkingId", s(d, "parkingId"));
        o.add("deviceId", d.get("deviceId"));
        o.add("parkingNumber", d.get("parkingNumber"));
        o.addProperty("plateNo", plateNo);
        o.addProperty("plateColor", color);
        o.addProperty("placementTime", Objects.toString(s(d, "placementTime"), BackendState.now()));
        o.addProperty("payableAmount", 0);
        o.addProperty("actualAmount", 0);
        o.addProperty("orderStatus", 0);
        o.addProperty("photoUrls", photos.isEmpty() ? plateUrl : plateUrl + "," + photos);
        st.arr("orders").add(o);
        out.add("id", o.get("id"));
        return out;
    }

    private static JsonObject picture(String url, int attachmentFlag) {
        JsonObject p = new JsonObject();
        p.addProperty("photoUrl", url);
        p.addProperty("absoluteUrl", url);
        p.addProperty("attachmentFlag", attachmentFlag);
        return p;
    }

    private static void setPoint(JsonObject d, int index, String value) {
        for (JsonElement e : d.getAsJsonArray("points")) {
            JsonObject p = e.getAsJsonObject();
            if (i(p, "pointIndex", -1) == index) {
                p.addProperty("value", value);
                p.addProperty("updateTime", BackendState.now());
            }
        }
    }

    private static String point(JsonObject d, int index) {
        for (JsonElement e : d.getAsJsonArray("points"))
            if (i(e.getAsJsonObject(), "pointIndex", -1) == index) return s(e.getAsJsonObject(), "value");
        return null;
    }

    private static void log(JsonObject d, String operation, String detail) {
        JsonObject l = new JsonObject();
        l.addProperty("logType", 1);
        l.addProperty("dataType", 1);
        l.addProperty("upDownType", 1);
        l.addProperty("operationType", operation);
        l.addProperty("detailAnalysis", detail);
        l.addProperty("createTime", BackendState.now());
        d.getAsJsonArray("logs").add(l);
    }

    /** Stored times and the request's bounds are all "yyyy-MM-dd HH:mm:ss", so they compare as text. */
    private static boolean inRange(String time, JsonObject b) {
        String from = requestTime(b, "startTime"), to = requestTime(b, "endTime");
        if (time == null) return from == null && to == null;
        return (from == null || time.compareTo(from) >= 0) && (to == null || time.compareTo(to) <= 0);
    }

    /** A request's time in the one form the app sends, "yyyy-MM-dd HH:mm:ss"; any other text is refused. */
    private static String requestTime(JsonObject b, String key) {
        String t = s(b, key);
        if (t == null) return null;
        try {
            LocalDateTime.parse(t, BackendState.TIME);
        } catch (DateTimeParseException e) {
            throw new Fail(100002, "Wrong parameter: " + key);
        }
        return t;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows, String key) {
        rows.sort(Comparator.comparing((JsonObject o) -> Objects.toString(s(o, key), "")).reversed());
        return rows;
    }

    private static JsonObject page(List<JsonObject> rows, JsonObject b, String numberKey) {
        int n = Math.max(1, i(b, numberKey, 1)), size = Math.max(1, i(b, "pageSize", 20));
        JsonObject p = new JsonObject();
        p.addProperty("total", rows.size());
        p.addProperty("pageNumber", n);
        p.addProperty("pageSize", size);
        p.add("rows", array(rows.subList(Math.min(rows.size(), (n - 1) * size), Math.min(rows.size(), n * size))));
        return p;
    }
}
