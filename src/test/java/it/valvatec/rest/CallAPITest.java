package it.valvatec.rest;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;

import it.valvatec.cache.AppSettings;
import it.valvatec.rest.model.device_status.DeviceStatus;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;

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
        waitForServer();

        // the server answers HTTP 401 INVALID_AUTH_TOKEN for a Bearer token it does not know
        AppSettings.setToken(ctx, "unknown-token");
        assertEquals(CallAPI.INVALID_AUTH_TOKEN, code(CallAPI.deviceStatus(ctx)));

        // without a token the reply is a 200 and comes back as the server's own status
        AppSettings.setToken(ctx, null);
        assertEquals("OK", code(CallAPI.deviceStatus(ctx)));
    }

    /** Result has no code getter; read it as CallAPI itself does, through Gson. */
    private static String code(DeviceStatus status) {
        return new Gson().toJsonTree(status).getAsJsonObject().getAsJsonObject("result").get("code").getAsString();
    }

    /** The build starts the server asynchronously, just before the tests. */
    private static void waitForServer() throws InterruptedException {
        URI endpoint = URI.create(Params.getEndpoint());
        for (int i = 0; i < 50; i++) {
            try (Socket socket = new Socket(endpoint.getHost(), endpoint.getPort())) {
                return;
            } catch (IOException e) {
                Thread.sleep(200);
            }
        }
    }
}
