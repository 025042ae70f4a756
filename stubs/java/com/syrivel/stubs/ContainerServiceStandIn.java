/*
 * STAND-IN for the container web service, the host of ContainerAPI's base URL. It is not that
 * service: it lets the program run here, for the tests and the README's start.
 *
 * It serves, on a free port of 127.0.0.1, the editions of a folder: each <code>.json file is an
 * edition (with its branches and their packages), and a package's "url" that is not absolute names
 * a file of the folder's files/ subfolder. Point ContainerAPI at it with the system property
 * container.baseUrl=getBaseUrl().
 *   GET manifest?containerId&type&appVersion   {"editions": [every edition]}
 *   GET edition?editionCode&branch&appVersion   the edition with only that branch, or 404
 *   GET files/<name>                            the package file, or 404
 */
package com.syrivel.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public class ContainerServiceStandIn implements Closeable {

    private static final String JSON = "application/json";

    private final Path folder;
    private final HttpServer server;

    public ContainerServiceStandIn(Path folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/manifest", exchange -> {
            JsonArray editions = new JsonArray();
            for (JsonObject edition : editions()) {
                editions.add(edition);
            }
            JsonObject manifest = new JsonObject();
            manifest.add("editions", editions);
            respond(exchange, 200, JSON, manifest.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/edition", exchange -> {
            Map<String, String> query = query(exchange);
            for (JsonObject edition : editions()) {
                if (edition.get("code").getAsString().equals(query.get("editionCode"))) {
                    JsonArray branches = new JsonArray();
                    for (JsonElement branch : edition.getAsJsonArray("branches")) {
                        if (branch.getAsJsonObject().get("githubBranch").getAsString().equals(query.get("branch"))) {
                            branches.add(branch);
                        }
                    }
                    if (branches.size() > 0) {
                        edition.add("branches", branches);
                        respond(exchange, 200, JSON, edition.toString().getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
            }
            respond(exchange, 404, JSON, new byte[0]);
        });
        server.createContext("/files/", exchange -> {
            Path file = folder.resolve("files").resolve(exchange.getRequestURI().getPath().substring("/files/".length()));
            if (Files.isRegularFile(file)) {
                respond(exchange, 200, "application/zip", Files.readAllBytes(file));
            } else {
                respond(exchange, 404, JSON, new byte[0]);
            }
        });
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /**
     * The editions of the folder, by file name, with package URLs made absolute.
     */
    private JsonObject[] editions() throws IOException {
        try (Stream<Path> files = Files.list(folder)) {
            Path[] editionFiles = files.filter(file -> file.toString().endsWith(".json")).sorted().toArray(Path[]::new);
            JsonObject[] editions = new JsonObject[editionFiles.length];
            for (int i = 0; i < editionFiles.length; i++) {
                editions[i] = new Gson().fromJson(Files.readString(editionFiles[i]), JsonObject.class);
                for (JsonElement branch : editions[i].getAsJsonArray("branches")) {
                    for (JsonElement aPackage : branch.getAsJsonObject().getAsJsonArray("packages")) {
                        String url = aPackage.getAsJsonObject().get("url").getAsString();
                        if (!url.contains("://")) {
                            aPackage.getAsJsonObject().addProperty("url", getBaseUrl() + "files/" + url);
                        }
                    }
                }
            }
            return editions;
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String parameter : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameAndValue = parameter.split("=", 2);
            query.put(nameAndValue[0], nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void respond(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
