/*
 * Tests the request layer under the Home and More screens: how HttpUtil.parseErroJson pulls a
 * message from an error body, and how HttpUtil.httpRequest reports an unknown call, a missing
 * network and a rejected token. They also check how JsonUtils.parseJson treats bad text and extra
 * fields. Requests go either to the harness's stub server or to a raw HttpServer that
 * replaceServer binds on the stub's port to return a fixed code and body. Replies land in a Reply
 * handler whose success stays null until onFinish runs, so a test can poll for completion or
 * confirm that no answer came.
 */
package com.weldanor.chiesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;
import com.weldanor.chiesi.entity.ConsEntity;
import com.weldanor.chiesi.net.HttpUtil;
import com.weldanor.chiesi.net.ResultCode;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.JsonUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import stubserver.BackendServer;

/** The rules under the Home and More screens: HttpUtil's error mapping and JsonUtils' parsing. */
public class HomeRulesTest extends AppHarness {

    /** Stops the stub and answers every call on its port with code and body once hold opens. */
    static HttpServer replaceServer(BackendServer stub, int code, String body, CountDownLatch hold)
            throws IOException {
        // The port is read before the stub stops, so the new server takes over the same address
        // the app's URLs already point at.
        int port = stub.port();
        stub.stop();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            try {
                // Each exchange waits up to ten seconds for hold; a latch created with 0 answers
                // at once, and a timeout still sends the reply.
                hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the reply is still written, so the client is
                // never left waiting.
                Thread.currentThread().interrupt();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, not the string length, so non-ASCII bodies
            // are framed correctly.
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
        return http;
    }

    /**
     * Records only the final outcome. success is a Boolean so that null can mean onFinish never
     * ran; the progress and start callbacks are ignored.
     */
    private static class Reply implements HttpUtil.ResponseHandler {
        Boolean success;
        int status;
        String data;

        public void onFinish(boolean isSuccess, int statusCode, String text, String etag) {
            success = isSuccess;
            status = statusCode;
            data = text;
        }

        public void onProgress(int bytesWritten, int totalSize) {
        }

        public void onStart() {
        }
    }

    @Test
    public void errorRepliesGiveTheServersMessageOrTheNoNetworkText() {
        // The message comes from detail.non_field_errors, here its single element. A body that is
        // not JSON yields the parse-error text instead.
        assertEquals("msg", HttpUtil.parseErroJson("{\"detail\":{\"non_field_errors\":[\"msg\"]}}"));
        assertEquals("数据解析异常", HttpUtil.parseErroJson("<html>busy</html>"));
        Activity screen = start(ContactUsActivity.class, (Bundle) null);
        Reply unknown = new Reply();
        // Renaming the call in the version-check URL reaches a call the stub does not know. The
        // stub's 404 status and text reach the handler as a failure.
        String url = ApiHelper.checkNewVersion().replace("checkNewVersion", "noSuchCall");
        HttpUtil.httpRequest(screen, HttpUtil.POST, url, new RequestParams(), unknown);
        waitUntil(() -> unknown.success != null);
        assertFalse(unknown.success);
        assertEquals(404, unknown.status);
        assertEquals("unknown call: noSuchCall", unknown.data);

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network, httpRequest answers before returning. That is why the
        // assertions below need no wait.
        shadowOf(network).setActiveNetworkInfo(null);
        Reply offline = new Reply();
        HttpUtil.httpRequest(screen, HttpUtil.POST, ApiHelper.checkNewVersion(), new RequestParams(), offline);
        assertFalse(offline.success);
        assertEquals(ResultCode.NONET, offline.status);
        assertEquals(app.getString(R.string.error_no_net), offline.data);
    }

    @Test
    public void rejectedTokenOpensLoginForResultInsteadOfAnswering() throws Exception {
        // A latch of 0 lets the 401 reply go out at once.
        HttpServer http = replaceServer(server, 401, "{\"detail\":{\"non_field_errors\":[\"token\"]}}",
                new CountDownLatch(0));
        try {
            Activity screen = start(ContactUsActivity.class, (Bundle) null);
            Reply reply = new Reply();
            HttpUtil.httpRequest(screen, HttpUtil.GET, ApiHelper.checkNewVersion(), null, reply);
            // On a 401, httpRequest starts LoginActivity for a result with request code 1 and
            // never calls onFinish, so reply.success stays null.
            waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
            assertEquals(1, login.requestCode);
            assertNull(reply.success);
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void parseJsonGivesNullForBadTextAndIgnoresUnknownFields() {
        // Both non-JSON text and an empty string give null rather than throwing.
        assertNull(JsonUtils.parseJson(ConsEntity.class, "not json"));
        assertNull(JsonUtils.parseJson(ConsEntity.class, ""));
        // The unknown extra field inside the array item is skipped, and the known fields still
        // fill in.
        ConsEntity cons = JsonUtils.parseJson(ConsEntity.class,
                "{\"array\":[{\"consId\":\"7\",\"name\":\"年会\",\"extra\":true}],\"total\":1}");
        assertEquals(1, cons.getArray().size());
        assertEquals("年会", cons.getArray().get(0).getName());
    }
}
