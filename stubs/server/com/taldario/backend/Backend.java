/*
 * Backend replacement (test source root): the app's own server, rebuilt as a small HTTP server on the
 * JDK's com.sun.net.httpserver. It listens on the port of the app's server URL strings on 127.0.0.1, for
 * http and, with the certificate in backend.p12 beside seed.json, https,
 * keeps its state in memory (loaded from seed.json beside this package) and computes every answer
 * from the request and that state. Images are one placeholder PNG.
 */
package com.taldario.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Backend {
    /** One endpoint: the request's parameters (query and form body) to an answer. */
    public interface Endpoint {
        Reply answer(Map<String, String> q) throws Exception;
    }

    /** A file served under a path prefix: the path to its bytes, or null when there is none. */
    public interface FileEndpoint {
        byte[] answer(String path) throws Exception;
    }

    private static Backend running;

    public final State state;
    /** This server's own address, for the image URLs it hands out. */
    public final String base;
    private final HttpServer server;
    private final HttpsServer tls;
    private final Map<String, Endpoint> pb = new HashMap<>();
    private final Map<String, Endpoint> json = new HashMap<>();
    private final Map<String, FileEndpoint> files = new HashMap<>();
    private final byte[] png;

    private Backend(int port) throws IOException {
        state = State.load();
        png = placeholder();
        base = "http://127.0.0.1:" + port;
        CityApi.register(this);
        HomeApi.register(this);
        CouponApi.register(this);
        CategoryApi.register(this);
        SearchApi.register(this);
        NearApi.register(this);
        UserApi.register(this);
        AccountApi.register(this);
        PublishApi.register(this);
        DetailApi.register(this);
        MessageApi.register(this);
        GoldApi.register(this);
        ExchangeApi.register(this);
        SettingsApi.register(this);
        OrderApi.register(this);
        DishApi.register(this);
        LegacyApi.register(this);
        MerchantApi.register(this);
        ClaimApi.register(this);
        DiscoveryApi.register(this);
        DiscountApi.register(this);
        ShopApi.register(this);
        CardApi.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
        SSLContext ssl = ssl();
        tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
        tls.setExecutor(Executors.newFixedThreadPool(4));
        tls.createContext("/", this::handle);
        tls.start();
        // The app asks for some paths over https (NetUtil.httpsMap) on the same host and port as the rest, so
        // the port takes both: a connection that opens with a TLS handshake record (0x16) is piped to the https
        // server, any other to the http one.
        ServerSocket front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            try {
                for (;;) {
                    Socket s = front.accept();
                    new Thread(() -> route(s)).start();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }, "backend");
        accept.setDaemon(true);
        accept.start();
        // The app runs in this JVM and trusts this server's certificate, as a device that has it installed.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    /** The key and certificate for 127.0.0.1 in backend.p12, as the https server's key and the client's trust. */
    private static SSLContext ssl() throws IOException {
        try (FileInputStream in = new FileInputStream("stubs/server/backend.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "backend".toCharArray());
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("backend", keys.getCertificate("backend"));
            KeyManagerFactory km = KeyManagerFactory.getInstance("PKIX");
            km.init(keys, "backend".toCharArray());
            TrustManagerFactory tm = TrustManagerFactory.getInstance("PKIX");
            tm.init(trust);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(km.getKeyManagers(), tm.getTrustManagers(), null);
            return ssl;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Pipes one connection on the app's port to the https or the http server, after its first byte. */
    private void route(Socket s) {
        try (s; Socket back = new Socket()) {
            InputStream in = s.getInputStream();
            int first = in.read();
            if (first < 0) return;
            back.connect((first == 0x16 ? tls : server).getAddress());
            back.getOutputStream().write(first);
            Thread up = new Thread(() -> pipe(in, back));
            up.start();
            pipe(back.getInputStream(), s);
            up.join();
        } catch (Exception e) {
            // the app or the server closed the connection
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed first
        }
    }

    /** Starts the server on the port of the given base URL (the app's server_url string), once per JVM. */
    public static synchronized Backend start(String baseUrl) throws IOException {
        if (running == null) running = new Backend(URI.create(baseUrl).getPort());
        return running;
    }

    public void pb(String path, Endpoint e) {
        pb.put(path, e);
    }

    public void json(String path, Endpoint e) {
        json.put(path, e);
    }

    public void raw(String prefix, FileEndpoint e) {
        files.put(prefix, e);
    }

    private byte[] file(String path) throws Exception {
        for (Map.Entry<String, FileEndpoint> e : files.entrySet())
            if (path.startsWith(e.getKey())) synchronized (state) {
                return e.getValue().answer(path);
            }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/octet-stream";
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = new LinkedHashMap<>();
            Params.parse(ex.getRequestURI().getRawQuery(), q);
            byte[] in = readAll(ex.getRequestBody());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (in.length > 0 && (ctype == null || ctype.contains("urlencoded"))) Params.parse(Params.str(in), q);
            else if (in.length > 0 && ctype.startsWith("multipart/form-data")) Params.multipart(in, ctype, q);
            String uid = ex.getRequestHeaders().getFirst("userid");
            if (uid != null && !q.containsKey("userid")) q.put("userid", uid);
            if (path.startsWith("/img/")) {
                Map<String, String> pic;
                synchronized (state) {
                    pic = state.find("pictures", "path", path);
                }
                body = pic == null ? png : Base64.getDecoder().decode(pic.get("data"));
                type = pic == null ? "image/png" : "image/jpeg";
            } else if (pb.containsKey(path) && (!json.containsKey(path) || ex.getRequestHeaders().containsKey("forstat"))) {
                // NetUtil's headers (forstat among them) come with every protobuf fetch, none with the JSON reader's
                synchronized (state) {
                    body = pb.get(path).answer(q).encode();
                }
            } else if (json.containsKey(path)) {
                synchronized (state) {
                    Reply r = json.get(path).answer(q);
                    body = r.json();
                    type = r.image != null ? "image/png" : r.file != null ? "application/octet-stream" : r.html != null ? "text/html; charset=utf-8"
                            : "application/json; charset=utf-8";
                }
            } else if ((body = file(path)) != null) {
                type = "application/octet-stream";
            } else {
                status = 404;
                body = ("no endpoint " + path).getBytes("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    /** One solid 64x64 square, the picture behind every image URL. */
    private static byte[] placeholder() throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, 0xE8A33D);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }
}
