/*
 * Tests MyHttpRequest against a JDK HttpServer on a loopback port, started fresh before each test
 * and stopped after it. The server has three paths: a 200 page, a 200 form sink that records the
 * raw request body in postedBody, and a 500 error. Each test starts a request and then blocks in
 * awaitResult until the callback stores its message in result. The GET test also checks the
 * loading dialog before and after that wait.
 */
package com.data.babelibs.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.brixzen.request.Param;
import com.newupdate.adobeflash.playerswf.incs.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyHttpRequestTest {
    private HttpServer server;
    private String base;
    /**
     * The server's handler thread writes this while the test thread reads it, hence volatile.
     */
    private volatile String postedBody;
    private String result;
    private Activity activity;

    @Before
    public void startServer() throws IOException {
        // Port 0 asks the system for any free port, and the chosen one is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", exchange -> answer(exchange, 200, "page body"));
        server.createContext("/form", exchange -> {
            postedBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer(exchange, 200, "saved");
        });
        server.createContext("/broken", exchange -> answer(exchange, 500, "broken body"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The exact length gives a fixed-length body ("page body" sends 9). An empty body would
        // pass 0, which the JDK server takes as chunked.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Idles the main looper until gotResult has run, for ten seconds at most. */
    private String awaitResult() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Null if nothing arrived within the ten seconds, and the callers' assertions then fail.
        return result;
    }

    @Test
    public void getShowsTheLoadingDialogUntilTheBodyArrives() throws InterruptedException {
        new MyHttpRequest(activity, base + "/page", "Loading page", message -> result = message);

        // The dialog must already be showing when the constructor returns, before the looper is
        // idled.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.txtLoadingMessage);
        assertEquals("Loading page", text.getText().toString());

        assertEquals("page body", awaitResult());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void postSendsTheParamsFormEncoded() throws InterruptedException {
        ArrayList<Param> params = new ArrayList<>();
        params.add(new Param("name", "Ana Lee"));
        params.add(new Param("note", "a&b=c"));
        new MyHttpRequest(activity, params, base + "/form", message -> result = message);

        assertEquals("saved", awaitResult());
        // A space becomes + while & and = become %26 and %3D, so "a&b=c" stays one value instead
        // of splitting into more fields.
        assertEquals("name=Ana+Lee&note=a%26b%3Dc", postedBody);
    }

    @Test
    public void aFailedRequestReachesGotResultAsAnErrorMessage() throws InterruptedException {
        new MyHttpRequest(activity, base + "/broken", message -> result = message);
        String message = awaitResult();
        assertNotNull(message);
        // Only the status code is checked, so the rest of the error message's wording is free to
        // change.
        assertTrue(message, message.contains("500"));
    }
}
