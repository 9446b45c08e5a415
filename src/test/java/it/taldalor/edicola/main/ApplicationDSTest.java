package it.taldalor.edicola.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationDSTest {

    private static final long MINUTE = 60 * 1000L;

    @Test
    public void checkReloadOnlyAfterThirtyMinutes() {
        ApplicationDS app = (ApplicationDS) RuntimeEnvironment.getApplication();
        app.setStarting_background_time(System.currentTimeMillis() - 29 * MINUTE);
        assertFalse(app.checkReload());
        app.setStarting_background_time(System.currentTimeMillis() - 31 * MINUTE);
        assertTrue(app.checkReload());
    }
}
