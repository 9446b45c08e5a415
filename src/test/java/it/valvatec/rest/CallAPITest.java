/*
 * Exercises CallAPI and its Retrofit service over HTTP. A 401 from device status must map to
 * INVALID_AUTH_TOKEN, a timone reply with no Content-Type must still come back as its JSON text,
 * and authIssue must put the issue in its URL path. The first test talks to the server the build
 * starts and polls its port first. The second starts an HttpServer of its own, points the
 * edicola.endpoint system property at it for the call and restores the property afterwards.
 */
package it.valvatec.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import it.valvatec.cache.AppSettings;
import it.valvatec.rest.model.device_status.DeviceStatus;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs against the backend stand-in that the build starts (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class CallAPITest {

    @Test
    public void deviceStatusMapsUnknownTokenToInvalidAuthToken() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Device status needs the server up; polling first avoids a refused connection while it is
        // still starting.
        waitForServer();

        // the server answers HTTP 401 INVALID_AUTH_TOKEN for a Bearer token it does not know
        AppSettings.setToken(ctx, "unknown-token");
        // The 401 reply must come back as CallAPI.INVALID_AUTH_TOKEN, not as a thrown error.
        assertEquals(CallAPI.INVALID_AUTH_TOKEN, code(CallAPI.deviceStatus(ctx)));

        // without a token the reply is a 200 and comes back as the server's own status
        AppSettings.setToken(ctx, null);
        assertEquals("OK", code(CallAPI.deviceStatus(ctx)));
    }

    @Test
    public void timoneReplyWithoutContentTypeIsReadAsJson() throws Exception {
        // a reply that names no content type, from a server of the test's own
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String json = "{\"status\":\"OK\",\"result\":{\"code\":\"OK\"}}";
        server.createContext("/", exchange -> {
            // Sets the body length but no Content-Type header; json.length() equals the byte count
            // only because the text is ASCII.
            exchange.sendResponseHeaders(200, json.length());
            exchange.getResponseBody().write(json.getBytes());
            exchange.close();
        });
        server.start();
        // Saved so the finally block can restore it even when the assertion fails.
        String endpoint = System.getProperty("edicola.endpoint");
        System.setProperty("edicola.endpoint", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            // The body must come back unchanged as the JSON text.
            assertEquals(json, CallAPI.timone(RuntimeEnvironment.getApplication(), "vocevaldora", "nazionale", "20261215", "2026-12-15"));
        } finally {
            System.setProperty("edicola.endpoint", endpoint);
            server.stop(0);
        }
    }

    @Test
    public void rawBodyAuthIssueNamesTheIssueInItsUrl() {
        // request() builds the HTTP request without sending it, so no server is needed.
        Call<ResponseBody> call = ApiEndPointHandler.getApiService(RuntimeEnvironment.getApplication())
                .authIssue("vocevaldora", "nazionale", "20261215", "2026-12-15", new HashMap<>());
        assertTrue(call.request().url().encodedPath().contains("/issue/20261215/"));
    }

    /** Result has no code getter; read it as CallAPI itself does, through Gson. */
    private static String code(DeviceStatus status) {
        // Throws if the reply has no result object or no code.
        return new Gson().toJsonTree(status).getAsJsonObject().getAsJsonObject("result").get("code").getAsString();
    }

    /** The build starts the server asynchronously, just before the tests. */
    private static void waitForServer() throws InterruptedException {
        // Host and port come from the configured endpoint.
        URI endpoint = URI.create(Params.getEndpoint());
        // 50 tries 200 ms apart, about 10 s; if the port never opens, it returns quietly and the
        // test fails at its first call.
        for (int i = 0; i < 50; i++) {
            // try-with-resources closes the socket at once; connecting only proves the port is
            // listening.
            try (Socket socket = new Socket(endpoint.getHost(), endpoint.getPort())) {
                return;
            } catch (IOException e) {
                Thread.sleep(200);
            }
        }
    }
}
