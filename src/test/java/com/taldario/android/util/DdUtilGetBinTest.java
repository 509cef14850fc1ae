/*
 * Exercises DdUtil.getBin and NetUtil's multipart posts against the AppDriver server and against
 * small local HttpServers. Heard captures getBin's callbacks, and the get helper settles the main
 * looper until one of them fires, so each check sees both the result and the looper it arrived on.
 * The first test covers a fresh answer that is then cached, a cache hit, an unknown endpoint and a
 * chunked reply. The second covers an upload answer written in two parts and an upload that cannot
 * connect.
 */
package com.taldario.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import com.taldario.backend.Reply;
import com.taldario.android.privilege.AppDriver;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.LogoActivity;
import com.taldario.android.privilege.service.DBService;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.AbsOnGetBinListener;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DdUtilGetBinTest {
    /** What the listener heard, and on which looper. */
    static class Heard extends AbsOnGetBinListener {
        CommonProtoBufResult.rs rs;
        byte[] bytes;
        String error;
        Looper looper;

        @Override
        public void onGetFinish(CommonProtoBufResult.rs bin, byte[] b) {
            rs = bin;
            bytes = b;
            looper = Looper.myLooper();
        }

        @Override
        public void onGetBinError(String msg) {
            error = msg;
            looper = Looper.myLooper();
        }
    }

    private static Heard get(Activity a, String url, double cache) throws InterruptedException {
        Heard h = new Heard();
        DdUtil.getBin(a, url, DdUtil.LoadingType.NOLOADING, cache, h);
        // settle() stops once the main looper is quiet; the first request can take longer than that.
        for (int i = 0; i < 50 && h.looper == null; i++) AppDriver.settle();
        return h;
    }

    @Test
    public void answersReachTheListenerOnTheMainThreadAndCachedOnesAreKept() throws Exception {
        AppDriver.server();
        Activity a = AppDriver.launch(LogoActivity.class, new Intent()); // creates the bin cache table
        String url = DdUtil.getUrl(a, R.string.get_city_list) + "?dataversion=0.0.0";
        // Nothing is cached for this URL yet, so the first call must go to the server.
        assertNull(DBService.getinstance(a).getBinCache(a, url));

        Heard ok = get(a, url, DBService.hour1);
        // The error text is the failure message if no result came.
        assertNotNull(ok.error, ok.rs);
        assertSame(Looper.getMainLooper(), ok.looper);
        assertEquals("1", ok.rs.getInfoMap().get("flag"));
        assertEquals(4, DdUtil.getOptResultListFromBin(ok.rs).size());
        // The raw bytes of the answer are stored as the cache entry for the exact URL, dataversion
        // query included.
        assertArrayEquals(ok.bytes, DBService.getinstance(a).getBinCache(a, url));
        Heard again = new Heard(); // from the cache: answered by the main looper alone, no request made
        DdUtil.getBin(a, url, DdUtil.LoadingType.NOLOADING, DBService.hour1, again);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(ok.bytes, again.bytes);

        // A path the server does not serve, with a cache time of 0: the error callback fires, also
        // on the main looper.
        Heard missing = get(a, DdUtil.getUrl(a, "/no_such_endpoint.do"), 0);
        assertNull(missing.rs);
        assertNotNull(missing.error);
        assertSame(Looper.getMainLooper(), missing.looper);

        // An answer sent in chunks, without a Content-Length, is read whole.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", ex -> {
            byte[] body = Reply.ok("分块").encode();
            // A length of 0 makes the JDK server send the body with chunked transfer encoding.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        });
        chunked.start();
        try {
            // The server was bound to port 0, so the port the system chose is read back for the
            // URL.
            Heard whole = get(a, "http://127.0.0.1:" + chunked.getAddress().getPort() + "/chunked.do?x=1", 0);
            assertNotNull(whole.error, whole.rs);
            assertEquals("分块", whole.rs.getInfoMap().get("reason"));
        } finally {
            chunked.stop(0);
        }
    }

    @Test
    public void anUploadsLongAnswerIsReadWholeAndAFailedUploadGivesNull() throws Exception {
        AppDriver.server();
        Activity a = AppDriver.launch(LogoActivity.class, new Intent());
        String reason = "长".repeat(1500); // 4500 bytes, sent in two parts
        HttpServer upload = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        upload.createContext("/", ex -> {
            // The request body is drained before answering.
            ex.getRequestBody().readAllBytes();
            byte[] body = Reply.ok(reason).encode();
            ex.sendResponseHeaders(200, 0);
            try (OutputStream o = ex.getResponseBody()) {
                // 100 bytes are flushed before the rest, which would leave a reader that stops
                // after its first read short of the 4500 bytes.
                o.write(body, 0, 100);
                o.flush();
                o.write(body, 100, body.length - 100);
            }
        });
        upload.start();
        try {
            String url = "http://127.0.0.1:" + upload.getAddress().getPort() + "/upload_imgs.do";
            // postMultiParamsPb parses the reply into rs; the whole reason coming back shows that
            // every part was read.
            CommonProtoBufResult.rs rs = NetUtil.postMultiParamsPb(a, url, new HashMap<>(), new HashMap<>(), "uploadfile");
            assertNotNull(rs);
            assertEquals(reason, rs.getInfoMap().get("reason"));
        } finally {
            upload.stop(0);
        }
        // Nothing serves loopback port 1 in this test, so the post fails and postMultiParams gives
        // null.
        assertNull(NetUtil.postMultiParams(a, "http://127.0.0.1:1/upload_imgs.do", new HashMap<>(), null, "uploadfile"));
    }
}
