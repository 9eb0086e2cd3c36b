// Stand-in for the version management system (a server of the code's maker that can't be had
// here): an HTTP server on 127.0.0.1 that takes the upload goal's dependency rows.
// Start: java -cp stubs/target/classes stubs.VersionManagementServer PORT CLIENT_ID CLIENT_SECRET
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VersionManagementServer {

    private static final String[] FIELDS = {"projectName", "iterationVersion", "moduleType", "moduleName",
            "moduleVersion", "affectedModuleName", "affectedModuleVersion"};

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("版本管理系统替身已启动：http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts the server on the loopback address; port 0 takes a free port. */
    public static HttpServer start(int port, String clientId, String clientSecret) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, clientId, clientSecret));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, String clientId, String clientSecret) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String reply;
        if (!clientId.equals(exchange.getRequestHeaders().getFirst("clientId"))
                || !clientSecret.equals(exchange.getRequestHeaders().getFirst("clientSecret"))) {
            reply = result(false, "clientId 或 clientSecret 无效");
        } else {
            Object request;
            try {
                request = new Json(new String(body.toByteArray(), StandardCharsets.UTF_8)).value();
            } catch (RuntimeException e) {
                request = null;
            }
            Object rows = request instanceof Map ? ((Map<?, ?>) request).get("importList") : null;
            if (!(rows instanceof List)) {
                reply = result(false, "请求中没有 importList 数组");
            } else {
                for (Object row : (List<?>) rows) {
                    StringBuilder line = new StringBuilder();
                    for (String field : FIELDS) {
                        Object value = row instanceof Map ? ((Map<?, ?>) row).get(field) : null;
                        line.append(line.length() == 0 ? "" : ", ").append(field).append('=').append(value);
                    }
                    System.out.println(line);
                }
                reply = result(true, "已导入 " + ((List<?>) rows).size() + " 条依赖信息，后端版本 "
                        + ((Map<?, ?>) request).get("backendVersion"));
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String result(boolean success, String msg) {
        return "{\"success\":" + success + ",\"msg\":\"" + msg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

    /** Reads one JSON value: objects become maps, arrays lists, and numbers stay as their text. */
    private static final class Json {
        private final String text;
        private int pos;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            skipSpace();
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                pos++;
                skipSpace();
                if (text.charAt(pos) == '}') {
                    pos++;
                    return map;
                }
                do {
                    skipSpace();
                    String key = string();
                    skipSpace();
                    expect(':');
                    map.put(key, value());
                    skipSpace();
                } while (text.charAt(pos++) == ',');
                return closed('}', map);
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                pos++;
                skipSpace();
                if (text.charAt(pos) == ']') {
                    pos++;
                    return list;
                }
                do {
                    list.add(value());
                    skipSpace();
                } while (text.charAt(pos++) == ',');
                return closed(']', list);
            }
            if (c == '"') {
                return string();
            }
            int start = pos;
            while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            String word = text.substring(start, pos);
            return "null".equals(word) ? null : "true".equals(word) || "false".equals(word) ? Boolean.valueOf(word) : word;
        }

        private Object closed(char close, Object value) {
            if (text.charAt(pos - 1) != close) {
                throw new IllegalArgumentException("expected " + close + " at " + (pos - 1));
            }
            return value;
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            for (char c; (c = text.charAt(pos++)) != '"'; ) {
                if (c == '\\') {
                    c = text.charAt(pos++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
                        pos += 4;
                    } else {
                        c = "\"\\/bfnrt".indexOf(c) >= 0 ? "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(c)) : c;
                    }
                }
                out.append(c);
            }
            return out.toString();
        }

        private void expect(char c) {
            if (text.charAt(pos++) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + (pos - 1));
            }
        }

        private void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }
    }
}
