/*
 * Turns one HttpExchange into the method, the Host without its port, the raw path without its
 * leading slash and the raw query. It then fills params from the query, and after that from a
 * urlencoded or multipart body, so a later field replaces an earlier one of the same name. A
 * multipart file part puts its bytes in files and its file name in params.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A request to the portal stand-in: the query parameters, and for a POST its form fields
 * (urlencoded or multipart) and uploaded files.
 */
public class Req {
    public final String method, host, path, query;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();

    Req(HttpExchange ex) throws Exception {
        method = ex.getRequestMethod();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceAll(":\\d+$", "");
        String p = ex.getRequestURI().getRawPath();
        path = p.startsWith("/") ? p.substring(1) : p;
        String rq = ex.getRequestURI().getRawQuery();
        query = rq == null ? "" : rq;
        form(query);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/") && b.find()) {
                multipart(new String(body, StandardCharsets.ISO_8859_1), b.group(1));
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8));
            }
        }
    }

    private void form(String s) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            params.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;   // a raw value with a stray '%'
        }
    }

    private void multipart(String body, String boundary) {
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end);
            String content = part.substring(end + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
                params.put(name.group(1), file.group(1));
            } else {
                params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** A parameter, "" when absent. */
    public String get(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /**
     * A parameter the app Codia-encodes (com.alirezaashrafi.library.Codia: the UTF-8 bytes XORed with
     * the key's bytes, cycled, then URL-safe Base64 without padding), decoded with the key stored in
     * settings.criptokey (the app's R.string.criptokey).
     */
    public String codia(String name, Connection db) throws Exception {
        String v = get(name);
        if (v.isEmpty()) return v;
        byte[] key = Db.setting(db, "criptokey").getBytes(StandardCharsets.UTF_8);
        byte[] b;
        try {
            b = Base64.getUrlDecoder().decode(v);
        } catch (IllegalArgumentException e) {
            return "";
        }
        for (int i = 0; i < b.length && key.length > 0; i++) b[i] ^= key[i % key.length];
        return new String(b, StandardCharsets.UTF_8);
    }
}
