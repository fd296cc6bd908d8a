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
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
        StringBuilder sb = new StringBuilder();
        sb.append("{\"datDir\":");
        appendJsonString(sb, datDir == null ? "" : datDir);
        sb.append(",\"configJSON\":");
        appendJsonString(sb, configJSON == null ? "" : configJSON);
        sb.append('}');
        return encode(sb.toString());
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
        Object request;
        try {
            request = new JsonReader(requestText).readDocument();
        } catch (IllegalArgumentException e) {
            return failure("run request is not JSON: " + e.getMessage());
        }
        if (!(request instanceof Map)) {
            return failure("run request is not a JSON object");
        }
        Map<?, ?> req = (Map<?, ?>) request;
        Object datDir = req.get("datDir");
        Object configText = req.get("configJSON");
        if (!(configText instanceof String) || ((String) configText).trim().isEmpty()) {
            return failure("run request has no configJSON");
        }
        Object config;
        try {
            config = new JsonReader((String) configText).readDocument();
        } catch (IllegalArgumentException e) {
            return failure("config is not valid JSON: " + e.getMessage());
        }
        if (!(config instanceof Map)) {
            return failure("config is not a JSON object");
        }
        Map<?, ?> cfg = (Map<?, ?>) config;
        Object outbounds = cfg.get("outbounds");
        if (!(outbounds instanceof List) || ((List<?>) outbounds).isEmpty()) {
            return failure("config has no outbounds");
        }
        Object inbounds = cfg.get("inbounds");
        if (!(inbounds instanceof List)) {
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
        StringBuilder sb = new StringBuilder("{\"success\":false,\"error\":");
        appendJsonString(sb, msg);
        sb.append('}');
        return encode(sb.toString());
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void appendJsonString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }

    // ---- minimal JSON reader (objects -> Map, arrays -> List, strings, numbers, literals) ----

    private static final class JsonReader {
        private final String s;
        private int pos;

        JsonReader(String s) {
            this.s = s;
        }

        Object readDocument() {
            skipWs();
            Object v = readValue();
            skipWs();
            if (pos != s.length()) throw error("trailing text");
            return v;
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException(what + " at offset " + pos);
        }

        private void skipWs() {
            while (pos < s.length()) {
                char c = s.charAt(pos);
                if (c == ' ' || c == '\t' || c == '\n' || c == '\r') pos++;
                else break;
            }
        }

        private Object readValue() {
            if (pos >= s.length()) throw error("unexpected end");
            char c = s.charAt(pos);
            switch (c) {
                case '{': return readObject();
                case '[': return readArray();
                case '"': return readString();
                case 't': expectWord("true"); return Boolean.TRUE;
                case 'f': expectWord("false"); return Boolean.FALSE;
                case 'n': expectWord("null"); return null;
                default:
                    if (c == '-' || (c >= '0' && c <= '9')) return readNumber();
                    throw error("unexpected character");
            }
        }

        private void expectWord(String w) {
            if (!s.startsWith(w, pos)) throw error("bad literal");
            pos += w.length();
        }

        private Map<String, Object> readObject() {
            Map<String, Object> map = new LinkedHashMap<>();
            pos++; // '{'
            skipWs();
            if (pos < s.length() && s.charAt(pos) == '}') {
                pos++;
                return map;
            }
            while (true) {
                skipWs();
                if (pos >= s.length() || s.charAt(pos) != '"') throw error("expected key");
                String key = readString();
                skipWs();
                if (pos >= s.length() || s.charAt(pos) != ':') throw error("expected colon");
                pos++;
                skipWs();
                map.put(key, readValue());
                skipWs();
                if (pos >= s.length()) throw error("unterminated object");
                char c = s.charAt(pos++);
                if (c == '}') return map;
                if (c != ',') throw error("expected comma in object");
            }
        }

        private List<Object> readArray() {
            List<Object> list = new ArrayList<>();
            pos++; // '['
            skipWs();
            if (pos < s.length() && s.charAt(pos) == ']') {
                pos++;
                return list;
            }
            while (true) {
                skipWs();
                list.add(readValue());
                skipWs();
                if (pos >= s.length()) throw error("unterminated array");
                char c = s.charAt(pos++);
                if (c == ']') return list;
                if (c != ',') throw error("expected comma in array");
            }
        }

        private String readString() {
            pos++; // opening quote
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (pos >= s.length()) throw error("unterminated string");
                char c = s.charAt(pos++);
                if (c == '"') return sb.toString();
                if (c == '\\') {
                    if (pos >= s.length()) throw error("unterminated escape");
                    char e = s.charAt(pos++);
                    switch (e) {
                        case '"': sb.append('"'); break;
                        case '\\': sb.append('\\'); break;
                        case '/': sb.append('/'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'n': sb.append('\n'); break;
                        case 'r': sb.append('\r'); break;
                        case 't': sb.append('\t'); break;
                        case 'u':
                            if (pos + 4 > s.length()) throw error("short unicode escape");
                            try {
                                sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                            } catch (NumberFormatException ex) {
                                throw error("bad unicode escape");
                            }
                            pos += 4;
                            break;
                        default:
                            throw error("bad escape");
                    }
                } else if (c < 0x20) {
                    throw error("control character in string");
                } else {
                    sb.append(c);
                }
            }
        }

        private Number readNumber() {
            int start = pos;
            if (s.charAt(pos) == '-') pos++;
            int digits = 0;
            while (pos < s.length() && Character.isDigit(s.charAt(pos))) { pos++; digits++; }
            if (digits == 0) throw error("bad number");
            boolean fractional = false;
            if (pos < s.length() && s.charAt(pos) == '.') {
                fractional = true;
                pos++;
                int frac = 0;
                while (pos < s.length() && Character.isDigit(s.charAt(pos))) { pos++; frac++; }
                if (frac == 0) throw error("bad number");
            }
            if (pos < s.length() && (s.charAt(pos) == 'e' || s.charAt(pos) == 'E')) {
                fractional = true;
                pos++;
                if (pos < s.length() && (s.charAt(pos) == '+' || s.charAt(pos) == '-')) pos++;
                int exp = 0;
                while (pos < s.length() && Character.isDigit(s.charAt(pos))) { pos++; exp++; }
                if (exp == 0) throw error("bad number");
            }
            String text = s.substring(start, pos);
            if (fractional) return Double.valueOf(text);
            try {
                return Long.valueOf(text);
            } catch (NumberFormatException ex) {
                return Double.valueOf(text);
            }
        }
    }
}
