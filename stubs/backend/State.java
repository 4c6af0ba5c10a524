// Stand-in for the app's backend: its data, kept in memory. Starts from the seed file
// /backend/seed.json (stores, goods, activities, texts, configuration); users, tokens and codes
// are made by the requests.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The server's state. Handlers run one at a time (the server locks this object around each), so
 * nothing here needs more locking; a test reading it while the app runs should use the
 * synchronized accessors.
 */
public class State {

    /** The token is unknown, logged out, or not the user's: the app sends the user to log in again. */
    public static final String BAD_TOKEN = "100101";
    /** No (active) user with the userId sent. */
    public static final String NO_USER = "100102";
    /** The SMS code is wrong, run out, or was never sent; or a step that needs one was skipped. */
    public static final String WRONG_SMS = "100301";

    static final long SMS_VALID = 10 * 60 * 1000L;
    static final long CAPTCHA_VALID = 10 * 60 * 1000L;

    private final JsonObject seed;
    final Random random = new Random();
    final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String[]> captchas = new HashMap<>();
    private final Map<String, Object[]> smsCodes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private String lastCaptcha;
    private int nextUserId = 10001;
    private final Map<String, Object> areas = new HashMap<>();
    /**
     * Reasons an account can't be cancelled: each returns a message, or null when it does not
     * object. Areas add theirs (for instance unfinished orders).
     */
    public final List<Function<User, String>> cancelChecks = new ArrayList<>();

    State() {
        try (InputStream in = State.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("/backend/seed.json is not on the class path");
            }
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- seed data -------------------------------------------------------------------------

    /** A list of the seed, e.g. "firms", "goods", "coupons"; changes to it stay. */
    public JsonArray list(String key) {
        return seed.getAsJsonArray(key);
    }

    /** An object of the seed, e.g. "systemConfig", "vip", "descs". */
    public JsonObject obj(String key) {
        return seed.getAsJsonObject(key);
    }

    /** The item of a seed list whose field has the value, or null. */
    public JsonObject find(String listKey, String field, String value) {
        for (JsonElement e : list(listKey)) {
            JsonElement f = e.getAsJsonObject().get(field);
            if (f != null && !f.isJsonNull() && f.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public String config(String key) {
        return obj("systemConfig").get(key).getAsString();
    }

    /** State of an area that is not in this class (made on first use). */
    @SuppressWarnings("unchecked")
    public <T> T area(String key, Supplier<T> make) {
        return (T) areas.computeIfAbsent(key, k -> make.get());
    }

    // ---- users and tokens ------------------------------------------------------------------

    public User newUser() {
        User u = new User(String.valueOf(nextUserId++), time(System.currentTimeMillis()));
        u.secretKey = UUID.randomUUID().toString().replace("-", "");
        u.faceImg = config("default_face_img");
        users.put(u.id, u);
        return u;
    }

    /** The active account with this mobile, or null. */
    public User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (!u.cancelled && !u.mobile.isEmpty() && u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    boolean hasCancelled(String mobile) {
        for (User u : users.values()) {
            if (u.cancelled && u.mobile.equals(mobile)) {
                return true;
            }
        }
        return false;
    }

    /** An active user by id, or null. */
    public synchronized User userById(String id) {
        User u = id == null ? null : users.get(id);
        return u == null || u.cancelled ? null : u;
    }

    /**
     * The token check: the user whose "tokenId" this is. When the request also names the user
     * ("userId" or "cuserId"), it must be the same one. Otherwise an ApiError BAD_TOKEN, which
     * the app treats as a lost login.
     */
    public User auth(Map<String, String> p) {
        String token = p.get("tokenId");
        User u = token == null ? null : userById(tokens.get(token));
        if (u == null) {
            throw new ApiServer.ApiError(BAD_TOKEN, "登录已失效，请重新登录");
        }
        String id = p.containsKey("userId") ? p.get("userId") : p.get("cuserId");
        if (id != null && !id.isEmpty() && !id.equals(u.id)) {
            throw new ApiServer.ApiError(BAD_TOKEN, "登录信息有误，请重新登录");
        }
        return u;
    }

    /** The user named by "userId" (or "cuserId") for calls that send no token; else ApiError NO_USER. */
    public User user(Map<String, String> p) {
        String id = p.containsKey("userId") ? p.get("userId") : p.get("cuserId");
        User u = userById(id);
        if (u == null) {
            throw new ApiServer.ApiError(NO_USER, "用户不存在，请重新登录");
        }
        return u;
    }

    public String issueToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    void dropToken(String token) {
        tokens.remove(token);
    }

    void dropTokens(User u) {
        tokens.values().removeIf(u.id::equals);
    }

    // ---- SMS and image codes ---------------------------------------------------------------

    /** "Sends" a 6-digit code: prints it and keeps it for this mobile and purpose. */
    void sendSms(String mobile, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile + "#" + purpose, new Object[]{code, System.currentTimeMillis() + SMS_VALID});
        lastSms.put(mobile, code);
        System.out.println("[sms] to " + mobile + ": " + config("sms_system_config") + "您的验证码是" + code
                + "，10分钟内有效。(" + purpose + ")");
    }

    /** Checks and uses up the code sent for this mobile and purpose; else ApiError WRONG_SMS. */
    void checkSms(String mobile, String purpose, String code) {
        Object[] sent = smsCodes.get(mobile + "#" + purpose);
        if (sent == null) {
            throw new ApiServer.ApiError(WRONG_SMS, "请先获取短信验证码");
        }
        if ((Long) sent[1] < System.currentTimeMillis()) {
            smsCodes.remove(mobile + "#" + purpose);
            throw new ApiServer.ApiError(WRONG_SMS, "短信验证码已过期，请重新获取");
        }
        if (!sent[0].equals(code)) {
            throw new ApiServer.ApiError(WRONG_SMS, "短信验证码错误");
        }
        smsCodes.remove(mobile + "#" + purpose);
    }

    public synchronized String lastSms(String mobile) {
        return lastSms.get(mobile);
    }

    /** Makes a 4-digit image code; returns {key, code}. */
    String[] newCaptcha() {
        String code = String.format("%04d", random.nextInt(10000));
        String key = UUID.randomUUID().toString().replace("-", "");
        long now = System.currentTimeMillis();
        for (Iterator<String[]> it = captchas.values().iterator(); it.hasNext(); ) {
            if (Long.parseLong(it.next()[1]) < now) {
                it.remove();
            }
        }
        captchas.put(key, new String[]{code, String.valueOf(now + CAPTCHA_VALID)});
        lastCaptcha = code;
        System.out.println("[captcha] " + key + ": " + code);
        return new String[]{key, code};
    }

    /** The code of an image code key still valid, or null. */
    String captcha(String key) {
        String[] c = key == null ? null : captchas.get(key);
        return c == null || Long.parseLong(c[1]) < System.currentTimeMillis() ? null : c[0];
    }

    public synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    /** A field of a seed or state object as text; missing or null is "". */
    public static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** One page of rows: {objects, lastPage}, by the pageNo (from 1) and pageSize sent. */
    public static JsonObject page(List<JsonObject> rows, Map<String, String> p) {
        int no = Math.max(1, Integer.parseInt(p.getOrDefault("pageNo", "1")));
        int size = Math.max(1, Integer.parseInt(p.getOrDefault("pageSize", "10")));
        int from = Math.min(rows.size(), (no - 1) * size);
        int to = Math.min(rows.size(), from + size);
        JsonArray objects = new JsonArray();
        for (JsonObject o : rows.subList(from, to)) {
            objects.add(o);
        }
        JsonObject page = new JsonObject();
        page.add("objects", objects);
        page.addProperty("lastPage", to >= rows.size());
        return page;
    }

    /** The distance in metres between two points (great circle). */
    public static double metres(double lat1, double lng1, double lat2, double lng2) {
        double a1 = Math.toRadians(lat1), a2 = Math.toRadians(lat2);
        double dLat = a2 - a1, dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(a1) * Math.cos(a2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    // ---- time ------------------------------------------------------------------------------

    /** "yyyy-MM-dd HH:mm:ss". */
    public static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    /** "yyyy-MM-dd". */
    public static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }
}
