// Part of the replacement server standing in for the app's back ends: the server itself, its routing, images and static pages.
package replacement;

import replacement.Http.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One local HTTP server for every back end the app calls: the WE backend under /we/, Demandware
 * (OCAPI, dw-ext, storefront) under /dw/, the price engine under /price/, the receipts gateway under
 * /receipts, Eloqua under /eloqua/, Twitter under /twitter/ and the payment page under /adyen/.
 * Images under /img/ are plain PNGs, one colour per name.
 */
public class ReplacementServer {
    private final Data data;
    private final WeBackend we;
    private final Demandware dw;
    private final Partners partners;
    private final Map<String, byte[]> images = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public ReplacementServer() {
        data = new Data();
        we = new WeBackend(data);
        dw = new Demandware(data);
        partners = new Partners(data, dw, this::paid);
    }

    public ReplacementServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
        synchronized (data) {
            data.bind(baseUrl());
        }
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    /** Whether the payment page authorises the order; only test code says yes. */
    protected boolean paid(String merchantReference) {
        return false;
    }

    private void exchange(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = new Req(ex);
            synchronized (data) {
                res = route(req);
            }
        } catch (Fault f) {
            res = f.res();
        } catch (RuntimeException e) {
            res = new Fault(500, "InternalServerError", String.valueOf(e)).res();
        }
        for (String[] h : res.headers) ex.getResponseHeaders().add(h[0], h[1]);
        if (res.type != null) ex.getResponseHeaders().set("Content-Type", res.type);
        boolean empty = res.body.length == 0 || ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(res.status, empty ? -1 : res.body.length);
        if (!empty) try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
        ex.close();
    }

    private Res route(Req r) {
        String p = r.path;
        if (p.startsWith("/we/")) return we.handle(r, p.substring(3));
        if (p.startsWith("/dw/")) return dw.handle(r, p.substring(3));
        if (p.startsWith("/price/")) return partners.price(r, p.substring(6));
        if (p.startsWith("/receipts/")) return partners.receipts(r, p.substring(9));
        if (p.startsWith("/eloqua/")) return partners.eloqua(r, p.substring(7));
        if (p.startsWith("/twitter/")) return partners.twitter(r, p.substring(8));
        if (p.startsWith("/adyen/")) return partners.adyen(r, p.substring(6));
        if (p.startsWith("/img/") && p.endsWith(".png")) return png(p.substring(5, p.length() - 4));
        if (p.startsWith("/pages/")) {
            String name = p.substring(7);
            com.google.gson.JsonObject pages = J.obj(data.seed, "pages");
            if (pages != null && pages.has(name)) {
                String lang = r.q("lang") == null ? J.s(data.seed, "default_language", "en") : r.q("lang");
                return Res.html(name.substring(0, 1).toUpperCase() + name.substring(1), "<p>" + J.esc(J.t(pages, name, lang)) + "</p>");
            }
        }
        if (p.startsWith("/media/"))
            return Res.html(p.substring(7), "<video controls poster=\"" + data.base + "/img/media-" + J.esc(p.substring(7)) + ".png\"></video>");
        throw new Fault(404, "NotFoundException", "Nothing at " + p);
    }

    private Res png(String name) {
        byte[] bytes = images.computeIfAbsent(name, n -> {
            System.setProperty("java.awt.headless", "true");
            BufferedImage img = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((n.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
            for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
        Res res = new Res();
        res.type = "image/png";
        res.body = bytes;
        return res;
    }
}
