/*
 * Stand-in for the vendor's two servers, which can't be had here, served over HTTPS on this machine
 * (the test JVM's -Djdk.net.hosts.file points their host names at 127.0.0.1; the build makes the
 * key store named by -Djavax.net.ssl.keyStore, which the JVM also trusts as -Djavax.net.ssl.trustStore):
 * - the update service on port 9190: POST /zboxcheckupdate answers from the packages it holds (a
 *   package whose name carries a version newer than the box's fbinVer is offered for download), and
 *   GET /download/<name> serves the package;
 * - the log token service on port 7001, a sign-in service that is not rebuilt: GET /txCloudKey hands
 *   out fresh temporary credentials, or refuses while refuseTokens is set.
 */
package com.cyvivik.zbox.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VendorServers {
    private static final Pattern VERSION = Pattern.compile("(\\d{1,2})\\.(\\d{1,2})\\.(\\d{1,2})");

    private final File packages;
    private HttpsServer update;
    private HttpsServer token;
    public volatile boolean refuseTokens = false;

    public VendorServers(File packages) {
        this.packages = packages;
    }

    public VendorServers start() throws IOException, GeneralSecurityException {
        InetAddress local = InetAddress.getLoopbackAddress();
        HttpsConfigurator tls = new HttpsConfigurator(tlsContext());
        update = HttpsServer.create(new InetSocketAddress(local, 9190), 0);
        update.setHttpsConfigurator(tls);
        update.createContext("/zboxcheckupdate", this::checkUpdate);
        update.createContext("/download/", this::download);
        update.start();
        token = HttpsServer.create(new InetSocketAddress(local, 7001), 0);
        token.setHttpsConfigurator(tls);
        token.createContext("/txCloudKey", this::token);
        token.start();
        return this;
    }

    /** JSSE's own TLS with the key store's certificate for both host names */
    private static SSLContext tlsContext() throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    public void stop() {
        update.stop(0);
        token.stop(0);
    }

    private void checkUpdate(HttpExchange exchange) throws IOException {
        JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int boxVersion = version(request.getString("fbinVer"));
        String newest = null;
        File[] files = packages.listFiles();
        if (files != null) {
            for (File file : files) {
                if (version(file.getName()) > boxVersion
                        && (newest == null || version(file.getName()) > version(newest))) {
                    newest = file.getName();
                }
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("msg", newest == null ? "" : "new package " + newest);
        answer.put("updateDataUrl", newest == null ? ""
                : "https://act.vendor.example:9190/download/" + newest);
        reply(exchange, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange) throws IOException {
        File file = new File(packages, new File(exchange.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            reply(exchange, 404, new byte[0]);
            return;
        }
        reply(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private void token(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        if (refuseTokens) {
            answer.put("code", 403);
            answer.put("message", "refused");
        } else {
            JSONObject credentials = new JSONObject();
            credentials.put("sessionToken", UUID.randomUUID().toString());
            credentials.put("tmpSecretId", UUID.randomUUID().toString());
            credentials.put("tmpSecretKey", UUID.randomUUID().toString());
            JSONObject data = new JSONObject();
            data.put("credentials", credentials);
            data.put("expiredTime", System.currentTimeMillis() / 1000 + 1800);
            answer.put("code", 0);
            answer.put("data", data);
        }
        reply(exchange, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static int version(String text) {
        Matcher m = VERSION.matcher(text == null ? "" : text);
        return m.find() ? Integer.parseInt(m.group(1)) * 10000 + Integer.parseInt(m.group(2)) * 100
                + Integer.parseInt(m.group(3)) : -1;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
