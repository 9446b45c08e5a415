/*
 * Renders pages of password-protected PDF files with MuPDF into bitmaps. getPatch returns one
 * zoomed rectangle of a page, and saveImage writes a whole page as a JPEG. Both derive the
 * password from the page's secret, open the file, draw page index 1 and close the core. Both also
 * shrink their output when the app's heap limit is under 100,000,000 bytes.
 */
package it.taldalor.utility;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.artifex.mupdf.viewer.MuPDFCore;

import it.valvatec.rest.model.timone.Page;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PDFUtility extends APDFUtility {

    public static final String TAG = "PDFUtility";

    /**
     * MD5 of the page secret with a fixed suffix appended; it has to match the password the PDF
     * was encrypted with.
     */
    public static String getPassword(Page file) {
        return Utility.MD5(file.getSecret() + "_YOUR_PDF_PASSWORD_SALT");
    }

    @Override
    public Bitmap getPatch(Page file, String local_path, Rect pageRect, Rect rectPatch, float zoom) throws OutOfMemoryError {
        String password = getPassword(file);
        // maxMemory is the heap limit for this process, not the memory currently free.
        long mem = Runtime.getRuntime().maxMemory();
        Bitmap bmp = null;
        // Cap the zoom on low-memory devices
        if (mem < 100000000 && zoom > 4)
            zoom = 4;

        // Exceptions are caught and give null, but OutOfMemoryError is an Error and reaches the
        // caller as declared.
        try {
            MuPDFCore openFile = new MuPDFCore(local_path);
            openFile.authenticatePassword(password);

            openFile.countPages();

            openFile.getPageSize(1);

            // Page and patch scale by the same zoom: with zoom 2, a 600×800 page and a patch at
            // (100, 50) sized 300×200 draw a 600×400 bitmap at offset (200, 100) of a 1200×1600
            // page.
            int pageH = (int) (pageRect.height() * zoom);
            int pageW = (int) (pageRect.width() * zoom);
            int patchX = (int) (rectPatch.left * zoom);
            int patchY = (int) (rectPatch.top * zoom);
            int patchW = (int) (rectPatch.width() * zoom);
            int patchH = (int) (rectPatch.height() * zoom);

            // Any size that truncates to zero skips drawing, and null is returned.
            if (pageH > 0 && pageW > 0 && patchW > 0 && patchH > 0) {
                bmp = Bitmap.createBitmap(patchW, patchH, Bitmap.Config.ARGB_8888);

                openFile.drawPage(bmp, 1,
                        pageW, pageH,
                        patchX, patchY,
                        patchW, patchH, null);
            }

            DSLog.e(TAG, String.format("getPatch RENDER PAGE %s COMPLETED", file.getPage()));
            openFile.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bmp;
    }

    @Override
    public boolean saveImage(String temp_file, Page file, String local_path, String destPath) throws IOException {
        String password = getPassword(file);
        MuPDFCore openFile = null;
        FileOutputStream out = null;
        try {
            openFile = new MuPDFCore(local_path);
            openFile.authenticatePassword(password);

            openFile.countPages();

            PointF size = openFile.getPageSize(1);

            out = new FileOutputStream(temp_file);

            // For example, a 600×800 page gives a ratio of 1.333, so newH 1280 yields width 960
            // and newH 650 yields 487.
            double ratio = size.y / size.x;
            int newH, quality;
            long mem = Runtime.getRuntime().maxMemory();

            if (mem < 100000000) {
                newH = 650;
                quality = 70;
            } else {
                newH = 1280;
                quality = 100;
            }
            int newW = (int) (newH / ratio);

            Bitmap bmp;
            bmp = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);

            openFile.drawPage(bmp, 1,
                    newW, newH,
                    0, 0,
                    newW, newH, null);

            bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);

            boolean result = false;
            File from = new File(temp_file);
            File to = new File(destPath);

            DSLog.e(TAG, "FILE TEMP: " + temp_file + " PAGE:" + file.getPage());
            DSLog.e(TAG, "FILE DEST: " + destPath + " PAGE:" + file.getPage());

            // The JPEG goes to temp_file first and is then moved to destPath, so the result is
            // true only if that rename succeeds.
            if (from.renameTo(to)) {
                result = true;
                Log.e(TAG, String.format("saveImage RENDER PAGE %s COMPLETED", file.getPage()));
            }

            out.flush();
            out.close();

            bmp.recycle();

            openFile.onDestroy();
            return result;
        } catch (Exception e) {
            // On any exception the stream and the core are closed where they were opened, and
            // false is returned.
            e.printStackTrace();
            if (out != null) out.close();
            if (openFile != null) openFile.onDestroy();
        }
        return false;
    }
}
