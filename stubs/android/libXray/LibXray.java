/*
 * Stand-in for libXray's LibXray class (the Android binding of XRay-core), used because that
 * library cannot be had here. Written only from the project's caller
 * (com.k70369.vpn.android.xray.XRayNative), which reaches it by reflection. It runs no proxy and
 * opens no network connection: it checks the config it is given and records a running state.
 *
 * Encoding matched to XRayNative:
 *   - newXrayRunFromJSONRequest returns base64 (standard alphabet, padded, no line breaks) of
 *     the JSON object {"datDir":"...","configJSON":"..."}; runXrayFromJSON takes that string.
 *   - Every response (runXrayFromJSON, stopXray) is base64 (standard alphabet, padded, no line
 *     breaks) of a JSON object: {"success":true} on success, {"success":false,"error":"msg"}
 *     on failure (msg never contains a double quote and is never empty). XRayNative decodes it
 *     with android.util.Base64.NO_WRAP and looks for the text "success":true.
 */
package libXray;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class LibXray {

    private static final String VERSION = "0.0.0-standin (libXray stand-in, no XRay-core)";

    private static final Object LOCK = new Object();
    private static DialerController dialerController;
    private static DialerController listenerController;
    private static boolean running;
    private static String runningDatDir;
    private static String runningConfig;

    private LibXray() {}

    /** Remembers the controller the core would use to protect outbound sockets. */
    public static void registerDialerController(DialerController controller) {
        synchronized (LOCK) {
            dialerController = controller;
        }
    }

    /** Remembers the controller the core would use to protect listening sockets. */
    public static void registerListenerController(DialerController controller) {
        synchronized (LOCK) {
            listenerController = controller;
        }
    }

    /** Builds the encoded run request: base64 of {"datDir":...,"configJSON":...}. */
    public static String newXrayRunFromJSONRequest(String datDir, String configJSON) {
        JSONObject request = new JSONObject();
        try {
            request.put("datDir", datDir == null ? "" : datDir).put("configJSON", configJSON == null ? "" : configJSON);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return encode(request.toString());
    }

    /**
     * Decodes a request from newXrayRunFromJSONRequest, checks that its config is a JSON object
     * with a non-empty "outbounds" array and an "inbounds" array, and marks the core as running.
     * Returns the encoded response (see the header comment).
     */
    public static String runXrayFromJSON(String base64Request) {
        if (base64Request == null || base64Request.trim().isEmpty()) {
            return failure("empty run request");
        }
        String requestText;
        try {
            requestText = new String(
                Base64.getDecoder().decode(base64Request.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return failure("run request is not base64");
        }
        Object request = readJson(requestText);
        if (!(request instanceof JSONObject)) {
            return failure(notAnObject("run request", request));
        }
        JSONObject req = (JSONObject) request;
        Object datDir = req.opt("datDir");
        Object configText = req.opt("configJSON");
        if (!(configText instanceof String) || ((String) configText).trim().isEmpty()) {
            return failure("run request has no configJSON");
        }
        Object config = readJson((String) configText);
        if (!(config instanceof JSONObject)) {
            return failure(notAnObject("config", config));
        }
        JSONObject cfg = (JSONObject) config;
        Object outbounds = cfg.opt("outbounds");
        if (!(outbounds instanceof JSONArray) || ((JSONArray) outbounds).length() == 0) {
            return failure("config has no outbounds");
        }
        if (!(cfg.opt("inbounds") instanceof JSONArray)) {
            return failure("config has no inbounds");
        }
        synchronized (LOCK) {
            running = true;
            runningDatDir = datDir instanceof String ? (String) datDir : "";
            runningConfig = (String) configText;
        }
        return success();
    }

    /** Marks the core as stopped (also when it was not running) and returns a success response. */
    public static String stopXray() {
        synchronized (LOCK) {
            running = false;
            runningDatDir = null;
            runningConfig = null;
        }
        return success();
    }

    /** True from a successful runXrayFromJSON until stopXray. */
    public static boolean getXrayState() {
        synchronized (LOCK) {
            return running;
        }
    }

    /** Version text, marked as coming from this stand-in. */
    public static String xrayVersion() {
        return VERSION;
    }

    // ---- responses ----

    private static String success() {
        return encode("{\"success\":true}");
    }

    private static String failure(String message) {
        String msg = message == null || message.isEmpty() ? "unknown error" : message;
        // The caller reads the error with a regex that stops at the first double quote.
        msg = msg.replace('"', '\'');
        try {
            return encode(new JSONObject().put("success", false).put("error", msg).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String notAnObject(String what, Object value) {
        return what + (value instanceof JSONException
            ? " is not valid JSON: " + ((JSONException) value).getMessage()
            : " is not a JSON object");
    }

    /** The JSON value of the whole text, or the JSONException that reading it (or trailing text) gave. */
    private static Object readJson(String text) {
        try {
            JSONTokener tokener = new JSONTokener(text);
            Object value = tokener.nextValue();
            return tokener.nextClean() != 0 ? tokener.syntaxError("trailing text") : value;
        } catch (JSONException e) {
            return e;
        }
    }
}
