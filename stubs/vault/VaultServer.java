/*
 * Stand-in for the secrets store (a HashiCorp Vault server) that the VAULT command talks to: its
 * HTTP API's key/value engine, version 1, kept in memory. GET /v1/<path> answers {"data": {...}};
 * POST or PUT stores the JSON body there; DELETE removes it; GET /v1/<folder>?list=true answers
 * {"data": {"keys": [...]}}. Every request needs the X-Vault-Token header with the server's token
 * (403 otherwise); a path without a secret answers 404.
 */
package vault;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class VaultServer implements AutoCloseable {
    private final HttpServer server;
    private final String token;
    private final Map<String, String> secrets = new TreeMap<>();

    /** Starts a server on a free port of this machine. */
    public VaultServer(String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/v1/", this::handle);
        server.start();
    }

    /** @return the address to set as VAULT_ADDR */
    public String address() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().substring("/v1/".length()).replaceAll("/+$", "");
        String body;
        int status = 200;
        if (!token.equals(x.getRequestHeaders().getFirst("X-Vault-Token"))) {
            status = 403;
            body = "{\"errors\":[\"permission denied\"]}";
        } else if ("GET".equals(x.getRequestMethod()) && "list=true".equals(x.getRequestURI().getQuery())) {
            StringBuilder keys = new StringBuilder();
            for (String key : secrets.keySet()) {
                if (key.startsWith(path + "/")) {
                    keys.append(keys.length() == 0 ? "" : ",").append('"').append(key.substring(path.length() + 1)).append('"');
                }
            }
            body = "{\"data\":{\"keys\":[" + keys + "]}}";
        } else if ("GET".equals(x.getRequestMethod())) {
            String secret = secrets.get(path);
            status = secret == null ? 404 : 200;
            body = secret == null ? "{\"errors\":[]}" : "{\"data\":" + secret + "}";
        } else if ("POST".equals(x.getRequestMethod()) || "PUT".equals(x.getRequestMethod())) {
            secrets.put(path, new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            status = 204;
            body = "";
        } else if ("DELETE".equals(x.getRequestMethod())) {
            secrets.remove(path);
            status = 204;
            body = "";
        } else {
            status = 405;
            body = "{\"errors\":[\"unsupported operation\"]}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = x.getResponseBody()) {
                out.write(bytes);
            }
        }
        x.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
