/*
 * Stand-in for the app's CIS web service (hwServices/CISService.svc/... and the photo upload form
 * hwServices/WSUploadForm.aspx), which cannot be had here. It is a small JDK HTTP server on
 * 127.0.0.1 that reads its members, users, zones, streets, routes, trucks and surveys from
 * stubs/cisstub/cis-data.json, answers only the endpoints the app calls, computes every reply from
 * the request and that data, and keeps what the app sends (request bodies, runs, on/off flags,
 * inspection results, photos) so tests can read it back.
 *
 * Start on its own from the project root:
 *   java -cp <classes>:<android-all jar for org.json> cisstub.CisServer [port]
 */
package cisstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CisServer {

    public static final String DATA_FILE = "stubs/cisstub/cis-data.json";
    private static final String SVC = "/hwServices/CISService.svc/";
    private static final String UPLOAD = "/hwServices/WSUploadForm.aspx";
    private static final String ON_OFF_SOURCE = "UPDATE_GPS_TRACKER_SWEEPER_ON_OFF_STATUS";

    /** One uploaded photo, decoded from the form's base64 image_data. */
    public static final class Photo {
        public final String memberKey, empCode, moduleCode, recId, subId, fileName, type, id;
        public final byte[] bytes;

        Photo(Map<String, String> p, byte[] bytes) {
            memberKey = p.getOrDefault("memberkey", "");
            empCode = p.getOrDefault("empcode", "");
            moduleCode = p.getOrDefault("modulecode", "");
            recId = p.getOrDefault("recid", p.getOrDefault("id", ""));
            subId = p.getOrDefault("subid", "");
            fileName = p.getOrDefault("FileName", p.getOrDefault("filename", ""));
            type = p.getOrDefault("type", "");
            id = p.getOrDefault("id", "");
            this.bytes = bytes;
        }

        /** True when the bytes start with the JPEG marker FF D8. */
        public boolean isJpeg() {
            return bytes.length > 1 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        }

        @Override
        public String toString() {
            return "Photo[" + memberKey + " " + moduleCode + " recid=" + recId + " " + fileName + " " + bytes.length + " bytes]";
        }
    }

    private final HttpServer http;
    private final JSONObject data;
    private final Map<String, List<JSONObject>> received = new LinkedHashMap<>();
    private final List<Photo> photos = new ArrayList<>();
    private final List<JSONObject> runs = new ArrayList<>();
    private final List<JSONObject> inspectionResults = new ArrayList<>();
    private final Map<String, String> flags = new HashMap<>();     // memberKey/assetId -> "0"/"1"
    private final Map<String, String> deviceIds = new HashMap<>(); // memberKey/employeeId -> id
    private int nextId = 1001;

    private CisServer(int port, JSONObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(SVC, this::handleService);
        http.createContext(UPLOAD, this::handleUpload);
        http.start();
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) with the data file under the working directory. */
    public static CisServer start(int port) {
        return start(port, Paths.get(DATA_FILE));
    }

    public static CisServer start(int port, Path dataFile) {
        try {
            return new CisServer(port, new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("Bad data file " + dataFile + ": " + e.getMessage(), e);
        }
    }

    public static void main(String[] args) {
        CisServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("CIS stand-in running at " + s.url());
        System.out.println("MobileRegistration: " + s.registrationUrl());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String registrationUrl() {
        return url() + "hwServices/CISService.svc/MobileRegistration";
    }

    public void stop() {
        http.stop(0);
    }

    // ---- what it kept ----

    /** Every request posted to the endpoint Name, in order (WSUploadForm.aspx: its fields, image_data as a length). */
    public synchronized List<JSONObject> received(String name) {
        return new ArrayList<>(received.getOrDefault(name, new ArrayList<>()));
    }

    public synchronized List<Photo> photos() {
        return new ArrayList<>(photos);
    }

    /** Stored sweep runs: the GPSTracker request plus run_id, points [[lat,lng],...] and received_at. */
    public synchronized List<JSONObject> runs() {
        return new ArrayList<>(runs);
    }

    /** Stored inspections: results_id, member_key, user_code, survey_inspection_id, asset_id, module, crew_id, answers [{answer_id,text}]. */
    public synchronized List<JSONObject> inspectionResults() {
        return new ArrayList<>(inspectionResults);
    }

    /** Last on/off flag ("1"/"0") stored for an asset of a member, or null if never toggled. */
    public synchronized String onOffFlag(String memberKey, String assetId) {
        return flags.get(memberKey + "/" + assetId);
    }

    public synchronized String deviceId(String memberKey, String employeeId) {
        return deviceIds.get(memberKey + "/" + employeeId);
    }

    /** The loaded data file. */
    public JSONObject data() {
        return data;
    }

    // ---- HTTP ----

    private void handleService(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring(SVC.length());
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "{\"return_message\":\"POST only\"}");
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject req;
            try {
                req = new JSONObject(body);
            } catch (JSONException e) {
                send(ex, 400, "{\"return_message\":\"Request body is not a JSON object\"}");
                return;
            }
            Object reply;
            synchronized (this) {
                received.computeIfAbsent(name, k -> new ArrayList<>()).add(req);
                reply = dispatch(name, req);
            }
            if (reply == null) {
                send(ex, 404, "{\"return_message\":\"Unknown endpoint " + name + "\"}");
            } else {
                send(ex, 200, reply.toString());
            }
        } catch (RuntimeException | JSONException e) {
            send(ex, 500, "{\"return_message\":\"Stand-in error\"}");
        }
    }

    private Object dispatch(String name, JSONObject r) throws JSONException {
        switch (name) {
            case "MobileRegistration": return mobileRegistration(r);
            case "LoginDetail": return loginDetail(r);
            case "UserDefaultValues": return userDefaultValues(r);
            case "MemberDataA": return memberDataA(r);
            case "GetStreetSweeperStreets": return streets(r);
            case "GPSTracker": return gpsTracker(r);
            case "GetAssets": return getAssets(r);
            case "getInspections": return getInspections(r);
            case "getInspectionQuestions": return getInspectionQuestions(r);
            case "getInspectionResponses": return getInspectionResponses(r);
            case "saveInspectionResults": return saveInspectionResults(r);
            case "UpdateHiperWebUserDeviceID": return updateDeviceId(r);
            case "GetSystemConfig": return getSystemConfig(r);
            default: return null;
        }
    }

    private void handleUpload(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String image = p.getOrDefault("image_data", "");
            JSONObject seen = new JSONObject();
            for (Map.Entry<String, String> e : p.entrySet()) {
                seen.put(e.getKey(), "image_data".equals(e.getKey()) ? String.valueOf(image.length()) : e.getValue());
            }
            String reply;
            int status = 200;
            synchronized (this) {
                received.computeIfAbsent("WSUploadForm.aspx", k -> new ArrayList<>()).add(seen);
                byte[] bytes = null;
                try {
                    bytes = Base64.getMimeDecoder().decode(image);
                } catch (IllegalArgumentException e) {
                    // left null
                }
                if (memberByKey(p.get("memberkey")) == null) {
                    status = 400;
                    reply = "Invalid memberkey";
                } else if (bytes == null || bytes.length == 0) {
                    status = 400;
                    reply = "No image_data";
                } else {
                    Photo photo = new Photo(p, bytes);
                    photos.add(photo);
                    reply = "SUCCESS " + photo.fileName + " (" + bytes.length + " bytes) saved to record " + photo.recId;
                }
            }
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        } catch (RuntimeException | JSONException e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    // ---- data lookups ----

    private List<JSONObject> list(JSONObject o, String key) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = o == null ? null : o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private JSONObject find(List<JSONObject> l, String key, String value) {
        for (JSONObject o : l) if (value != null && value.equalsIgnoreCase(o.optString(key))) return o;
        return null;
    }

    private JSONObject memberByKey(String key) throws JSONException {
        return key == null || key.isEmpty() ? null : find(list(data, "members"), "member_key", key);
    }

    private static String s(JSONObject r, String key) {
        return r.optString(key, "").trim();
    }

    /** Copy of o without the nested keys named. */
    private static JSONObject copy(JSONObject o, String... drop) throws JSONException {
        JSONObject c = new JSONObject();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!java.util.Arrays.asList(drop).contains(k)) c.put(k, o.get(k));
        }
        return c;
    }

    private static JSONObject obj(String... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        return o;
    }

    /** A member's assets that can carry an on/off flag: zone streets (asset_id) and route stops (job_code). */
    private boolean knownAsset(JSONObject m, String assetId) throws JSONException {
        for (JSONObject z : list(m, "zones")) if (find(list(z, "streets"), "asset_id", assetId) != null) return true;
        for (JSONObject rt : list(m, "routes")) if (find(list(rt, "stops"), "job_code", assetId) != null) return true;
        return false;
    }

    // ---- endpoints ----

    private JSONObject mobileRegistration(JSONObject r) throws JSONException {
        JSONObject m = find(list(data, "members"), "member_code", s(r, "member_code"));
        String u = m == null ? "" : url();
        return obj("member_url", u, "member_url_inspections", u, "member_url_executive", u,
                "member_url_web_services", u,
                "return_message", m == null ? "Invalid member code " + s(r, "member_code") : "success");
    }

    private JSONObject loginDetail(JSONObject r) throws JSONException {
        JSONObject m = find(list(data, "members"), "member_code", s(r, "member_code"));
        JSONObject u = m == null ? null : find(list(m, "users"), "user_code", s(r, "user_code"));
        if (u == null || !u.optString("password").equals(r.optString("password", ""))) {
            return obj("member_key", "", "member_id", "", "member_name", "", "employee_id", "",
                    "employee_name", "", "default_module", "", "crew_id", "", "city", "", "state", "",
                    "return_message", "Invalid User ID or Password");
        }
        return obj("member_key", m.getString("member_key"), "member_id", m.getString("member_id"),
                "member_name", m.getString("member_name"), "employee_id", u.getString("employee_id"),
                "employee_name", u.getString("employee_name"), "default_module", u.optString("default_module"),
                "crew_id", u.optString("crew_id"), "city", m.optString("city"), "state", m.optString("state"),
                "return_message", "success");
    }

    private JSONArray userDefaultValues(JSONObject r) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject m = memberByKey(s(r, "member_key"));
        if (m == null || find(list(m, "users"), "user_code", s(r, "user_code")) == null) return out;
        for (JSONObject d : list(m, "defaults")) {
            out.put(obj("table_code", d.getString("table_code"),
                    "record_code", d.optString("record_code").replace("${url}", url())));
        }
        return out;
    }

    private JSONArray memberDataA(JSONObject r) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject m = memberByKey(s(r, "member_key"));
        if (m == null) return out;
        String filter = s(r, "member_request_filter");
        switch (s(r, "member_request")) {
            case "street_sweeper_routes_list":
                for (JSONObject rt : list(m, "routes")) {
                    if (filter.isEmpty() || filter.equalsIgnoreCase(rt.optString("route_group"))) {
                        out.put(obj("return_code", rt.getString("return_code"),
                                "return_description", rt.getString("return_description"), "job_code", rt.getString("job_code")));
                    }
                }
                break;
            case "street_sweeper_zone":
                for (JSONObject z : list(m, "zones")) {
                    if (filter.equals(z.optString("crew_id"))) {
                        out.put(obj("return_code", z.getString("return_code"), "return_description", z.getString("return_description")));
                    }
                }
                break;
            case "street_sweeper_routes_child_list":
                JSONObject rt = find(list(m, "routes"), "job_code", filter);
                for (JSONObject st : list(rt, "stops")) {
                    String flag = flags.getOrDefault(m.getString("member_key") + "/" + st.getString("job_code"), st.optString("on_off_flag", "0"));
                    out.put(obj("job_code", st.getString("job_code"), "return_code", st.getString("return_code"),
                            "return_description", st.getString("return_description"),
                            "return_description2", "1".equals(flag) ? "True" : "False"));
                }
                break;
            default:
                break;
        }
        return out;
    }

    private JSONArray streets(JSONObject r) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject m = memberByKey(s(r, "member_key"));
        if (m == null) return out;
        String parentId = s(r, "parent_id"), parentCode = s(r, "parent_asset_code");
        for (JSONObject z : list(m, "zones")) {
            boolean match = parentId.isEmpty() ? parentCode.equalsIgnoreCase(z.optString("return_code")) : parentId.equals(z.optString("zone_id"));
            if (!match) continue;
            for (JSONObject st : list(z, "streets")) {
                String last = st.optString("last_inspected_date");
                for (JSONObject run : runs) {  // the latest stored run on this street wins
                    if (st.getString("asset_id").equals(run.optString("asset_id")) && m.getString("member_key").equals(run.optString("member_key"))) {
                        last = run.getString("received_at");
                    }
                }
                out.put(obj("asset_id", st.getString("asset_id"), "asset_code", st.getString("asset_code"),
                        "asset_desc", st.getString("asset_desc"), "last_inspected_date", last));
            }
        }
        return out;
    }

    private JSONObject gpsTracker(JSONObject r) throws JSONException {
        JSONObject m = memberByKey(s(r, "member_key"));
        if (m == null) return obj("return_message", "Invalid member key");
        String key = m.getString("member_key"), assetId = s(r, "asset_id");
        if (ON_OFF_SOURCE.equals(s(r, "rec_source"))) {
            String flag = s(r, "on_off_flag");
            if (!knownAsset(m, assetId)) return obj("return_message", "Unknown asset " + assetId);
            if (!"0".equals(flag) && !"1".equals(flag)) return obj("return_message", "Invalid on_off_flag " + flag);
            flags.put(key + "/" + assetId, flag);
            return obj("return_message", "SUCCESS");
        }
        if (!assetId.isEmpty() && !knownAsset(m, assetId)) return obj("return_message", "Unknown asset " + assetId);
        JSONArray points = new JSONArray();
        String cc = s(r, "ConditionCode");
        for (String pt : cc.isEmpty() ? new String[0] : cc.split("\\^")) {
            String[] ll = pt.split(",");
            try {
                points.put(new JSONArray().put(Double.parseDouble(ll[0].trim())).put(Double.parseDouble(ll[1].trim())));
            } catch (RuntimeException e) {
                return obj("return_message", "Invalid ConditionCode point '" + pt + "'");
            }
        }
        String runId = String.valueOf(nextId++);
        JSONObject run = copy(r);
        run.put("run_id", runId);
        run.put("points", points);
        run.put("received_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        runs.add(run);
        return obj("return_message", "SUCCESS", "run_id", runId, "points", String.valueOf(points.length()));
    }

    private JSONArray getAssets(JSONObject r) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject m = memberByKey(s(r, "member_key"));
        JSONObject t = m == null ? null : find(list(m, "trucks"), "asset_code", r.optString("asset_code", ""));
        if (t != null) out.put(copy(t));
        return out;  // empty: the app's "Invalid truck #" path
    }

    private JSONArray getInspections(JSONObject r) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject m = memberByKey(s(r, "member_key"));
        if (m == null) return out;
        String surveyId = s(r, "survey_id"), classId = s(r, "asset_class_id"), assetId = s(r, "asset_id");
        boolean byProcess = "PROCESS_ID".equals(s(r, "survey_style"));
        if (classId.isEmpty() && !assetId.isEmpty() && !byProcess) {
            JSONObject truck = find(list(m, "trucks"), "asset_id", assetId);
            classId = truck == null ? "" : truck.optString("asset_class_id");
        }
        for (JSONObject sv : list(data, "surveys")) {
            boolean match;
            if (!surveyId.isEmpty()) match = surveyId.equals(sv.optString("survey_id"));
            else if (byProcess) match = contains(sv.optJSONArray("process_ids"), assetId);  // surveys tied to a job
            else match = !classId.isEmpty() && classId.equalsIgnoreCase(sv.optString("asset_class_id"));
            if (match) out.put(copy(sv, "questions", "process_ids"));
        }
        return out;
    }

    private static boolean contains(JSONArray a, String value) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(value)) return true;
        return false;
    }

    private JSONObject survey(JSONObject r) throws JSONException {
        return memberByKey(s(r, "member_key")) == null ? null : find(list(data, "surveys"), "survey_id", s(r, "survey_id"));
    }

    private JSONArray getInspectionQuestions(JSONObject r) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject sv = survey(r);
        String qid = s(r, "survey_question_id");
        for (JSONObject q : list(sv, "questions")) {
            if (!qid.isEmpty() && !qid.equals(q.optString("survey_question_id"))) continue;
            JSONObject c = copy(q, "answers");
            c.put("survey_id_FK", sv.getString("survey_id"));
            out.put(c);
        }
        return out;
    }

    private JSONArray getInspectionResponses(JSONObject r) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject sv = survey(r);
        String qid = s(r, "survey_question_id"), aid = s(r, "survey_answer_id");
        for (JSONObject q : list(sv, "questions")) {
            if (!qid.isEmpty() && !qid.equals(q.optString("survey_question_id"))) continue;
            for (JSONObject a : list(q, "answers")) {
                if (!aid.isEmpty() && !aid.equals(a.optString("survey_answer_id"))) continue;
                JSONObject c = copy(a);
                c.put("survey_question_id", q.getString("survey_question_id"));
                out.put(c);
            }
        }
        return out;
    }

    private JSONArray saveInspectionResults(JSONObject r) throws JSONException {
        JSONObject m = memberByKey(s(r, "member_key"));
        JSONObject sv = m == null ? null : find(list(data, "surveys"), "survey_id", s(r, "survey_inspection_id"));
        String error = m == null ? "Invalid member key" : sv == null ? "Unknown survey " + s(r, "survey_inspection_id") : null;
        JSONArray answers = new JSONArray();
        String array = r.optString("answer_id_array", "");
        if (error == null && array.isEmpty()) error = "No answers";
        for (String item : error != null ? new String[0] : array.split("\\^")) {
            int comma = item.indexOf(',');
            String id = (comma < 0 ? item : item.substring(0, comma)).trim();
            boolean known = false;
            for (JSONObject q : list(sv, "questions")) known |= find(list(q, "answers"), "survey_answer_id", id) != null;
            if (!known) {
                error = "Unknown answer id " + id;
                break;
            }
            answers.put(obj("answer_id", id, "text", comma < 0 ? "" : item.substring(comma + 1)));
        }
        if (error != null) return new JSONArray().put(obj("results_id", "0", "return_message", error));
        String resultsId = String.valueOf(nextId++);
        JSONObject stored = obj("results_id", resultsId);
        for (String k : new String[] {"member_key", "user_code", "survey_inspection_id", "asset_id", "module", "crew_id", "wo_rec_id", "task_id"}) {
            if (r.has(k)) stored.put(k, r.getString(k));
        }
        stored.put("answers", answers);
        inspectionResults.add(stored);
        return new JSONArray().put(obj("results_id", resultsId, "return_message", "SUCCESS"));
    }

    private JSONObject updateDeviceId(JSONObject r) throws JSONException {
        JSONObject m = memberByKey(s(r, "member_key"));
        if (m == null) return obj("return_message", "Invalid member key");
        deviceIds.put(m.getString("member_key") + "/" + s(r, "employee_id"), s(r, "device_id"));
        return obj("return_message", "SUCCESS");
    }

    private JSONArray getSystemConfig(JSONObject r) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject m = memberByKey(s(r, "member_key"));
        JSONObject cfg = m == null ? null : m.optJSONObject("system_config");
        String key = s(r, "hw_config_value");
        if (cfg != null && cfg.has(key)) out.put(obj("return_message", cfg.getString(key)));
        return out;
    }
}
