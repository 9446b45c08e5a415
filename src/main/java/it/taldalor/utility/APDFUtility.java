/*
 * Abstract renderer behind the patch and save calls. FlipperThreadPatch instantiates PDFUtility
 * and calls getPatch with the page rect and a patch rect relative to it.
 */
package it.taldalor.utility;

import android.graphics.Bitmap;
import android.graphics.Rect;

import it.valvatec.rest.model.timone.Page;

import java.io.IOException;

/**
 * Renders the PDF of a page: a sharp patch of the visible area for the zoom, and the
 * low-resolution image saved when the page is downloaded.
 */
public abstract class APDFUtility {

    /**
     * rectPatch is relative to the top-left of pageRect; callers catch OutOfMemoryError, as
     * FlipperThreadPatch does.
     */
    public abstract Bitmap getPatch(Page file, String local_path, Rect pageRect, Rect rectPatch, float zoom) throws OutOfMemoryError;

    public abstract boolean saveImage(String temp_file, Page file, String local_path, String destPath) throws IOException;
}
