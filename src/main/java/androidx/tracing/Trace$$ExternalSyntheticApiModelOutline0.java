/*
 * Static pass-through helpers that construct platform objects, set BitmapFactory.Options fields,
 * or start a foreground service, so callers reach newer Android APIs through a single static call.
 * They hold no state and need no call order, and arguments go straight to the platform unchecked.
 */
package androidx.tracing;

import android.app.Notification;
import android.app.job.JobInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.net.Uri;

import androidx.work.impl.foreground.SystemForegroundService;

import java.util.concurrent.CompletableFuture;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * Each call returns a new instance, and flags are passed unchanged, so their meaning is the
     * platform's.
     */
    public static JobInfo.TriggerContentUri newTriggerContentUri(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    /**
     * Returns an incomplete future that nothing here completes; the caller must complete it.
     */
    public static CompletableFuture newCompletableFuture() {
        return new CompletableFuture();
    }

    public static void m_2() {
    }

    /**
     * Writes straight into the options object passed in, replacing whatever outConfig held before.
     */
    public static void setOutConfig(BitmapFactory.Options options, Bitmap.Config config) {
        options.outConfig = config;
    }

    /**
     * Only sets the requested color space on the caller's options; any effect comes later, from
     * the decode that reads them.
     */
    public static void setInPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    /**
     * The four-argument startForeground exists only from API 29; foregroundServiceType carries the
     * foreground service type flags.
     */
    public static void startForeground(SystemForegroundService systemForegroundService, int id, Notification notification, int foregroundServiceType) {
        systemForegroundService.startForeground(id, notification, foregroundServiceType);
    }

    public static void m$1() {
    }

    /**
     * Like setOutConfig, this overwrites an output field in place on the shared options object.
     */
    public static void setOutColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.outColorSpace = colorSpace;
    }
}
