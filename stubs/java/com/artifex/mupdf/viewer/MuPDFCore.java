// Stand-in for MuPDF's viewer MuPDFCore (com.artifex.mupdf:viewer, not served here): opens a PDF
// with PDFBox and draws an area of a page into an android Bitmap. Only the members the project
// calls. Page indexes are 0-based and clamped to the document, as in MuPDF, so the index 1 that
// PDFUtility passes draws the only page of the one-page PDFs the issues are made of.
package com.artifex.mupdf.viewer;

import android.graphics.Bitmap;
import android.graphics.PointF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class MuPDFCore {

    private final File file;
    private PDDocument document;

    public MuPDFCore(String path) throws IOException {
        file = new File(path);
        try {
            document = PDDocument.load(file);
        } catch (InvalidPasswordException e) {
            // Opened by authenticatePassword.
            document = null;
        }
    }

    public boolean authenticatePassword(String password) {
        if (document != null)
            return true;
        try {
            document = PDDocument.load(file, password);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public int countPages() {
        return document != null ? document.getNumberOfPages() : 0;
    }

    private int clamp(int page) {
        int count = countPages();
        if (page >= count)
            page = count - 1;
        return page < 0 ? 0 : page;
    }

    private PointF size(PDPage page) {
        PDRectangle box = page.getCropBox();
        int rotation = page.getRotation();
        if (rotation == 90 || rotation == 270)
            return new PointF(box.getHeight(), box.getWidth());
        return new PointF(box.getWidth(), box.getHeight());
    }

    /**
     * Page size in points.
     */
    public PointF getPageSize(int page) {
        return size(document.getPage(clamp(page)));
    }

    /**
     * Draws the page scaled to pageW x pageH; the area of patchW x patchH starting at
     * (patchX, patchY) of that drawing goes into bm from its top left corner.
     */
    public void drawPage(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, Object cookie) {
        // cookie is never read, so, unlike with MuPDF's Cookie, a draw here cannot be aborted.
        int index = clamp(page);
        PointF size = size(document.getPage(index));
        int w = Math.min(patchW, bm.getWidth());
        int h = Math.min(patchH, bm.getHeight());
        if (w <= 0 || h <= 0)
            return;

        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // PDFBox clears the page area with the background colour.
        g.setBackground(Color.WHITE);
        g.clearRect(0, 0, w, h);
        g.translate(-patchX, -patchY);
        try {
            new PDFRenderer(document).renderPageToGraphics(index, g, pageW / size.x, pageH / size.y);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            g.dispose();
        }

        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        bm.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    public void onDestroy() {
        try {
            if (document != null)
                document.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        document = null;
    }
}
