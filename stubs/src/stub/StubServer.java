/*
 * Runs an in-process HTTP server that answers JSON calls from data held in memory: the seed
 * resource's lists of users, organizations and versions, plus the patients and uploaded files kept
 * in fields. Each exchange goes through serve, which holds the instance lock while it resets the
 * status to 200 and lets handle pick a branch by method and path; a branch may change that status,
 * a null answer is sent as headers with no body, and any other answer is written as UTF-8 JSON.
 * Users are added and patched inside the seed lists themselves, patients get oids from one counter
 * and uploaded files get names from another, so all state lives only as long as the object.
 * putPatient, patients and files take the same lock as serve, so a caller can add or inspect
 * patients and files while requests arrive. start must run before the base URL is used, and stop
 * clears the two system properties that start set.
 */
package stub;

/*
 * StubServer: a small in-memory replacement for the hospital server (https://server.example/v1/) and the
 * update service. It serves every call HttpUtil and VersionTool make in the JSON shapes the app reads, stores
 * what it is sent and computes every answer from that, starting from the resource /stub-seed.json.
 * start() binds 127.0.0.1 on a free port and sets the settings osa.server and dfusion.version.server.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final Type MAP = new TypeToken<Map<String, Object>>(){}.getType();
    private static final String PATIENTS = "obstructiveSleepApneaChildrens";

    private final HttpServer http;
    private final Map<String, Object> seed;
    private final List<Map<String, Object>> patients = new ArrayList<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private long patientOid;
    private long fileCounter;
    private int code;

    private StubServer(HttpServer http, Map<String, Object> seed) {
        this.http = http;
        this.seed = seed;
    }

    public static StubServer start() {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-seed.json")) {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            StubServer server = new StubServer(http, GSON.fromJson(new String(in.readAllBytes(), UTF_8), MAP));
            http.createContext("/", server::serve);
            http.start();
            System.setProperty("osa.server", server.baseUrl());
            System.setProperty("dfusion.version.server", "http://127.0.0.1:" + http.getAddress().getPort() + "/update/");
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/v1/";
    }

    public void stop() {
        http.stop(0);
        System.clearProperty("osa.server");
        System.clearProperty("dfusion.version.server");
    }

    /** The stored patients (the stored maps themselves). */
    public synchronized List<Map<String, Object>> patients() {
        return new ArrayList<>(patients);
    }

    /** The uploaded files by stored name. */
    public synchronized Map<String, byte[]> files() {
        return new LinkedHashMap<>(files);
    }

    /** The synchronization upsert: by oid when known, else by uuid, else a new patient with a new oid. */
    public synchronized Map<String, Object> putPatient(Map<String, Object> body) {
        body.remove("sqlitId");
        body.remove("salitState");
        Map<String, Object> stored = find(patients, "oid", body.get("oid"));
        stored = stored != null ? stored : find(patients, "uuid", body.get("uuid"));
        if (stored == null) {
            stored = new LinkedHashMap<>(Map.of("oid", ++patientOid, "gmtCreate", System.currentTimeMillis()));
            patients.add(stored);
        }
        return merge(stored, body);
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            Object answer;
            synchronized (this) {
                code = 200;
                answer = handle(ex, ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            }
            if (answer == null) {
                ex.sendResponseHeaders(code, -1);
                return;
            }
            byte[] bytes = GSON.toJson(answer).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(code, bytes.length);
            ex.getResponseBody().write(bytes);
        }
    }

    private Object handle(HttpExchange ex, String call) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String id = call.substring(call.lastIndexOf('/') + 1);
        List<Map<String, Object>> users = seed("users"), found = new ArrayList<>();
        Map<String, Object> version = find(seed("versions"), "appId", q.get("appId"));

        if (call.equals("GET /update/versions/latest") && version != null) {
            return version;
        } else if (call.equals("GET /v1/organizations")) {
            return collection("organizations", seed("organizations"), 0, seed("organizations").size());
        } else if (call.startsWith("GET /v1/users/search/")) {
            for (Map<String, Object> u : users) {
                if (str(u.get("userPhoneNumber")).equals(q.get("userPhoneNumber"))
                        && (id.equals("userPhoneNumber") || str(u.get("loginPassword")).equals(q.get("loginPassword")))) {
                    found.add(u);
                }
            }
            return collection("users", found, 0, found.size());
        } else if (call.equals("POST /v1/users")) {
            Map<String, Object> u = json(body);
            u.put("oid", users.stream().mapToLong(x -> num(x.get("oid")).longValue()).max().orElse(0) + 1);
            u.putIfAbsent("gmtCreate", System.currentTimeMillis());
            users.add(u);
            code = 201;
            return u;
        } else if (call.startsWith("PATCH /v1/users/") && find(users, "oid", id) != null) {
            return merge(find(users, "oid", id), json(body));
        } else if (call.equals("GET /v1/" + PATIENTS + "/search/searchIdentity")) {
            String identity = q.getOrDefault("identity", "");
            for (Map<String, Object> x : mine(q.get("userId"))) {
                Map<String, Object> s1 = map(x.get("section01"));
                if (!identity.isEmpty() && List.of(str(s1.get("osac1_1")), str(s1.get("osac1_2")), str(s1.get("osac1_3"))).contains(identity)) {
                    found.add(x);
                }
            }
            return collection(PATIENTS, found, 0, found.size());
        } else if (call.equals("GET /v1/" + PATIENTS + "/search/statistics")) {
            int info = 0, check = 0, picture = 0;
            for (Map<String, Object> x : mine(q.get("userId"))) {
                info++;
                for (Map<String, Object> visit : list(x.get("section02"))) {
                    check++;
                    for (int i = 1; i <= 4; i++) {
                        picture += hasPath(visit.get("osac2_10_" + i)) ? 1 : 0;
                    }
                }
                for (Map<String, Object> extra : list(map(x.get("section01")).get("osac1_13"))) {
                    picture += hasPath(extra) ? 1 : 0;
                }
            }
            return Map.of("infoCount", info, "checkCount", check, "pictureCount", picture);
        } else if (call.equals("GET /v1/" + PATIENTS + "/search/history")) {
            Map<String, Object> condition = q.get("condition") == null ? new HashMap<>() : GSON.fromJson(q.get("condition"), MAP);
            for (Map<String, Object> x : mine(q.get("userId"))) {
                if (matches(x, condition)) {
                    found.add(x);
                }
            }
            // newest first
            found.sort(Comparator.comparing((Map<String, Object> x) -> orZero(x.get("gmtModified")))
                    .thenComparing(x -> orZero(x.get("oid"))).reversed());
            return collection(PATIENTS, found, (int) orZero(q.get("page")), q.get("size") == null ? 20 : (int) orZero(q.get("size")));
        } else if (call.equals("PATCH /v1/" + PATIENTS + "/synchronization")) {
            return putPatient(json(body));
        } else if (call.startsWith("DELETE /v1/" + PATIENTS + "/") && find(patients, "oid", id) != null) {
            patients.remove(find(patients, "oid", id));
            code = 204;
            return null;
        } else if (call.startsWith("PATCH /v1/" + PATIENTS + "/") && find(patients, "oid", id) != null) {
            Map<String, Object> changes = json(body);
            changes.remove("sqlitId");
            changes.remove("salitState");
            return merge(find(patients, "oid", id), changes);
        } else if (call.equals("POST /v1/files")) {
            return upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
        }
        code = 404;
        return Map.of("error", "not found: " + call);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> seed(String name) {
        return (List<Map<String, Object>>) seed.get(name);
    }

    /** Every non-empty condition must hold; the visit bounds hold when some visit lies within them. */
    private static boolean matches(Map<String, Object> patient, Map<String, Object> condition) {
        Map<String, Object> s1 = map(patient.get("section01"));
        for (Map.Entry<String, Object> e : condition.entrySet()) {
            String key = e.getKey();
            List<String> values = strings(e.getValue());
            values.removeIf(String::isEmpty);
            if (values.isEmpty() || key.startsWith("osac2_")) {
                continue;
            }
            String value = str(s1.get(key));
            if (key.equals("osac1_8") ? Collections.disjoint(values, strings(s1.get(key)))
                    : key.equals("osac1_4") || key.equals("osac1_9_2") ? !value.contains(values.get(0)) : !value.equals(values.get(0))) {
                return false;
            }
        }
        List<Map<String, Object>> visits = list(patient.get("section02"));
        return someVisit(visits, "osac2_1", str(condition.get("osac2_1_1")), str(condition.get("osac2_1_2")), false)
                && someVisit(visits, "osac2_2", str(condition.get("osac2_2_1")), str(condition.get("osac2_2_2")), true);
    }

    /** Dates (yyyy-MM-dd) compare as text, ages as numbers; an empty bound is open. */
    private static boolean someVisit(List<Map<String, Object>> visits, String key, String low, String high, boolean numeric) {
        if (low.trim().isEmpty() && high.trim().isEmpty()) {
            return true;
        }
        for (Map<String, Object> visit : visits) {
            String v = str(visit.get(key));
            Double x = num(v), lo = num(low), hi = num(high);
            if (numeric ? x != null && (lo == null || x >= lo) && (hi == null || x <= hi)
                    : !v.isEmpty() && (low.isEmpty() || v.compareTo(low) >= 0) && (high.isEmpty() || v.compareTo(high) <= 0)) {
                return true;
            }
        }
        return false;
    }

    /** multipart/form-data: parts with a filename are files (stored as patientUUID/counter_filename), others text fields. */
    private List<String> upload(String contentType, byte[] body) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        Map<String, String> fields = new HashMap<>();
        List<String> fileNames = new ArrayList<>();
        List<byte[]> contents = new ArrayList<>();
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || end < 0) {
                continue;
            }
            String head = new String(part.substring(0, end).getBytes(ISO_8859_1), UTF_8);
            byte[] content = part.substring(end + 4, part.length() - 2).getBytes(ISO_8859_1);
            if (attribute(head, "filename") == null) {
                fields.put(attribute(head, "name"), new String(content, UTF_8));
            } else {
                fileNames.add(attribute(head, "filename"));
                contents.add(content);
            }
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fileNames.size(); i++) {
            names.add(fields.get("patientUUID") + "/" + (++fileCounter) + "_" + fileNames.get(i));
            files.put(names.get(i), contents.get(i));
        }
        return names;
    }

    private static String attribute(String head, String name) {
        Matcher m = Pattern.compile("[;\\s]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** The patients of a user: registerUserId equals userId as a number (the app sends "1"). */
    private List<Map<String, Object>> mine(String userId) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> x : patients) {
            if (num(userId) != null && num(userId).equals(num(x.get("registerUserId")))) {
                mine.add(x);
            }
        }
        return mine;
    }

    private static Map<String, Object> collection(String name, List<Map<String, Object>> all, int page, int size) {
        int from = Math.min(all.size(), page * size);
        return Map.of("_embedded", Map.of(name, all.subList(from, Math.min(all.size(), from + size))), "page", Map.of("size", size,
                "totalElements", all.size(), "totalPages", size == 0 ? 0 : (all.size() + size - 1) / size, "number", page));
    }

    /** The first entry whose key equals the value (numbers compare as numbers), or null. */
    private static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
        for (Map<String, Object> x : list) {
            if (value != null && (str(value).equals(str(x.get(key))) || num(value) != null && num(value).equals(num(x.get(key))))) {
                return x;
            }
        }
        return null;
    }

    private static Map<String, Object> merge(Map<String, Object> stored, Map<String, Object> changes) {
        changes.remove("oid");
        stored.putAll(changes);
        return stored;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return q;
    }

    private static Map<String, Object> json(byte[] body) {
        Map<String, Object> map = GSON.fromJson(new String(body, UTF_8), MAP);
        return map == null ? new LinkedHashMap<>() : map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new HashMap<>();
    }

    private static List<Map<String, Object>> list(Object o) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object x : o instanceof List ? (List<?>) o : Collections.emptyList()) {
            list.add(map(x));
        }
        return list;
    }

    private static boolean hasPath(Object picture) {
        return !str(map(picture).get("path")).isEmpty();
    }

    private static List<String> strings(Object o) {
        List<String> list = new ArrayList<>();
        for (Object x : o instanceof List ? (List<?>) o : o == null ? Collections.emptyList() : List.of(o)) {
            list.add(str(x).trim());
        }
        return list;
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    /** Numbers come as Long or Double from Gson and as text from query strings. */
    private static Double num(Object o) {
        try {
            return o instanceof Number ? (Double) ((Number) o).doubleValue() : o == null ? null : Double.valueOf(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double orZero(Object o) {
        Double d = num(o);
        return d == null ? 0 : d;
    }
}
