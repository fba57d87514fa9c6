package com.selrarel.media;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.selrarel.media.Bean.ADBean;
import com.selrarel.media.control.TuiApiClient;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loopback HTTP server for a test, started around each test method, which also takes the reports: keeps each request's path and query, and answers a path with
 * the bytes put in files, or 404.
 */
public class TestServer extends ExternalResource {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpServer server;

    @Override
    protected void before() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        TuiApiClient.reportUrl = url("/report");
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        byte[] body = files.get(exchange.getRequestURI().getPath());
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The requests whose path starts with prefix. */
    public List<String> requests(String prefix) {
        List<String> found = new ArrayList<>();
        for (String request : requests) {
            if (request.startsWith(prefix)) {
                found.add(request);
            }
        }
        return found;
    }

    /** Waits for count requests whose path starts with prefix, then a little more for any extra. */
    public List<String> awaitRequests(final String prefix, final int count) throws Exception {
        await(() -> requests(prefix).size() >= count);
        Thread.sleep(300);
        return requests(prefix);
    }

    /** A w by h PNG of one colour. */
    public static byte[] png(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** An ad with its image at imgUrl, clicking through to clickUrl, and report fields from name. */
    public static ADBean ad(String name, String imgUrl, String clickUrl) {
        ADBean ad = new ADBean();
        ad.setImgUrl(imgUrl);
        ad.setClickUrl(clickUrl);
        ad.setToken("tok " + name);
        ad.setId("id" + name);
        ad.setPop_id("pop" + name);
        ad.setPool_id("pool" + name);
        return ad;
    }

    /** The report request the stand-in gets for this ad. */
    public static String report(String action, String type, String name) {
        return "/report?action=" + action + "&type=" + type + "&token=tok+" + name + "&id=id" + name
                + "&pop_id=pop" + name + "&pool_id=pool" + name;
    }

    /** Runs the main looper until done is true, failing after ten seconds. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
