package com.galribex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the config server that ConfigReportManager talks to, on this machine's loopback
 * address. GET /config?key=abc&suffix=_banner serves the file abc_banner.json of its folder (404
 * where there is none); every other request is a report, answered 200 and recorded as its path
 * and query. Tests start it in-process; main starts it on a port: ConfigServer PORT FOLDER.
 */
public class ConfigServer {

    private final HttpServer server;
    private final File folder;
    private final List<String> reports = new CopyOnWriteArrayList<String>();

    public ConfigServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        ConfigServer server = new ConfigServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("config server at " + server.getUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The address to give ConfigReportManager.serverUrl.
     */
    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public List<String> getReports() {
        return reports;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = new byte[0];
        int status = 200;
        if (path.equals("/config")) {
            Map<String, String> params = parse(query);
            File config = new File(folder, params.get("key") + params.get("suffix") + ".json");
            if (config.isFile()) {
                body = Files.readAllBytes(config.toPath());
            } else {
                status = 404;
            }
        } else {
            reports.add(null == query ? path : path + "?" + URLDecoder.decode(query, StandardCharsets.UTF_8));
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : String.valueOf(query).split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }
}
