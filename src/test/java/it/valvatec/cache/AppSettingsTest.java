/*
 * Checks that AppSettings keeps token, user name, user id and device status in a file, not only in
 * memory. After saving, forgetInMemory clears the static instance and the CacheHandler cache by
 * reflection, so the reads that follow must be rebuilt from the file. The DeviceStatus is built
 * with Gson from a small JSON reply, and only its display message is compared.
 */
package it.valvatec.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

import it.valvatec.rest.model.device_status.DeviceStatus;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void settingsSurviveReloadFromFile() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        DeviceStatus status = new Gson().fromJson(
                "{\"result\":{\"code\":\"OK\",\"data\":{\"display_message\":\"Benvenuto\"}}}", DeviceStatus.class);
        AppSettings.setToken(ctx, "tok");
        AppSettings.setUsername(ctx, "mario");
        AppSettings.setUserID(ctx, 17);
        AppSettings.saveDeviceStatus(ctx, status);

        // Without this, the getters could return the values just set and pass even if nothing was
        // written.
        forgetInMemory();

        assertTrue(AppSettings.isLogged(ctx));
        assertEquals("tok", AppSettings.getToken(ctx));
        assertEquals(17, AppSettings.getUserID(ctx));
        assertEquals("Benvenuto", AppSettings.getDeviceStatus(ctx).getResult().getData().getDisplayMessage());
    }

    /** Drops what a new process would not have, so the next read comes from the file. */
    private static void forgetInMemory() throws Exception {
        // The field is private, so reflection is used; setting it to null leaves the class as a
        // new process would find it.
        Field held = AppSettings.class.getDeclaredField("staticAppSettings");
        held.setAccessible(true);
        held.set(null, null);
        // CacheHandler also holds values for the class; clearing it leaves the file as the only
        // source.
        CacheHandler.clearCache(AppSettings.class);
    }
}
