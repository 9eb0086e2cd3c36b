// Stand-in for the version management system (a server of the code's maker that can't be had
// here): an HTTP server on 127.0.0.1 that takes the upload goal's dependency rows.
// Start: java -cp stubs/target/classes:FASTJSON_JAR stubs.VersionManagementServer PORT CLIENT_ID CLIENT_SECRET
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Runs an HTTP server on the loopback address that answers every path with status 200 and a JSON
 * object of success and msg. A request passes only when its clientId and clientSecret headers
 * equal the values given at start. Each row of the body's importList array is then printed as the
 * seven FIELDS, with absent ones as null.
 */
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
        String reply;
        if (!clientId.equals(exchange.getRequestHeaders().getFirst("clientId"))
                || !clientSecret.equals(exchange.getRequestHeaders().getFirst("clientSecret"))) {
            reply = result(false, "clientId 或 clientSecret 无效");
        } else {
            JSONObject request;
            try {
                request = JSON.parseObject(exchange.getRequestBody(), JSONObject.class);
            } catch (RuntimeException e) {
                request = null;
            }
            Object rows = request == null ? null : request.get("importList");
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
                        + request.get("backendVersion"));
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
        return new JSONObject().fluentPut("success", success).fluentPut("msg", msg).toJSONString();
    }
}
