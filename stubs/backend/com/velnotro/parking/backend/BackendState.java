// Stands in for the parking cloud's storage: seed data as one live Gson tree, plus sessions, SMS codes and files.
package com.velnotro.parking.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class BackendState {
    static final long TOKEN_TTL = 2 * 3600_000L, REFRESH_TTL = 30 * 86400_000L, CODE_TTL = 300_000L;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    static final class Session {
        String userId, token, refreshToken;
        long tokenExpiry, refreshExpiry;
        int kick;
    }

    final JsonObject data;
    final Map<String, Session> byToken = new HashMap<>(), byRefresh = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    BackendState(Reader seed) {
        data = JsonParser.parseReader(seed).getAsJsonObject();
        if (data.has("seedDate")) shift(data, ChronoUnit.DAYS.between(LocalDate.parse(data.remove("seedDate").getAsString()), LocalDate.now()));
        JsonObject f = data.remove("files").getAsJsonObject();
        for (String name : f.keySet()) files.put(name, Base64.getDecoder().decode(f.get(name).getAsString()));
        for (JsonElement d : data.getAsJsonArray("devices")) expandPoints(d.getAsJsonObject());
        JsonObject up = data.getAsJsonObject("upgrade");
        files.put(up.get("apkFile").getAsString(), apk(up.get("versionName").getAsString()));
        for (String k : new String[]{"controls", "faultReports", "inspections"}) data.add(k, new JsonArray());
        data.add("smsCodes", new JsonObject());
    }

    /** Moves every seed date by whole days, so the seed's "today" is the real one. */
    private static JsonElement shift(JsonElement e, long days) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
                en.setValue(en.getKey().equals("time") && en.getValue().isJsonPrimitive()
                        ? new JsonPrimitive(en.getValue().getAsLong() + days * 86400_000L) : shift(en.getValue(), days));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, shift(a.get(i), days));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) return new JsonPrimitive(LocalDateTime.parse(s, TIME).plusDays(days).format(TIME));
            if (s.matches("\\d{4}-\\d{2}-\\d{2}")) return new JsonPrimitive(LocalDate.parse(s, DAY).plusDays(days).format(DAY));
        }
        return e;
    }

    /** Device points = template, then the device's overrides, with the values the device fields imply. */
    void expandPoints(JsonObject d) {
        JsonObject over = d.has("points") ? d.remove("points").getAsJsonObject() : new JsonObject();
        over.addProperty("1", "0" + d.get("leisureFlag").getAsInt());
        over.addProperty("13", d.get("chargBattery").getAsString());
        over.addProperty("20", d.get("boardStatus").getAsString());
        JsonArray points = data.getAsJsonArray("pointTemplate").deepCopy();
        for (JsonElement e : points) {
            JsonObject p = e.getAsJsonObject();
            String i = p.get("pointIndex").getAsString();
            if (over.has(i)) p.add("value", over.get(i));
            p.addProperty("updateTime", now());
        }
        d.add("points", points);
        if (!d.has("logs")) d.add("logs", new JsonArray());
    }

    private static byte[] apk(String version) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("assets/version.txt"));
                zip.write(version.getBytes(StandardCharsets.UTF_8));
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static long seconds(String time) {
        return LocalDateTime.parse(time, TIME).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
    }

    String nextId() {
        int n = data.get("nextId").getAsInt() + 1;
        data.addProperty("nextId", n);
        return String.valueOf(n);
    }

    JsonArray arr(String name) {
        return data.getAsJsonArray(name);
    }

    JsonObject find(String array, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : arr(array)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && value.equals(v.getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    Session open(String userId) {
        Session s = new Session();
        s.userId = userId;
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.refreshToken = UUID.randomUUID().toString().replace("-", "");
        s.tokenExpiry = System.currentTimeMillis() + TOKEN_TTL;
        s.refreshExpiry = System.currentTimeMillis() + REFRESH_TTL;
        byToken.put(s.token, s);
        byRefresh.put(s.refreshToken, s);
        return s;
    }

    /** A fresh access token unless the current one still holds, so concurrent refreshes agree; the refresh token stays. */
    Session renew(Session s) {
        if (s.tokenExpiry > System.currentTimeMillis()) return s;
        byToken.remove(s.token);
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.tokenExpiry = System.currentTimeMillis() + TOKEN_TTL;
        byToken.put(s.token, s);
        return s;
    }

    void close(Session s) {
        byToken.remove(s.token);
        byRefresh.remove(s.refreshToken);
    }

    String issueCode(String phone, int type) {
        String code = String.format("%06d", new java.util.Random().nextInt(1_000_000));
        JsonObject c = new JsonObject();
        c.addProperty("code", code);
        c.addProperty("expiry", System.currentTimeMillis() + CODE_TTL);
        data.getAsJsonObject("smsCodes").add(phone + "/" + type, c);
        return code;
    }

    boolean checkCode(String phone, int type, String code, boolean consume) {
        JsonObject codes = data.getAsJsonObject("smsCodes");
        JsonObject c = codes.getAsJsonObject(phone + "/" + type);
        boolean ok = c != null && !c.has("used") && code != null && code.equals(c.get("code").getAsString())
                && c.get("expiry").getAsLong() > System.currentTimeMillis();
        if (ok && consume) c.addProperty("used", true);
        return ok;
    }
}
