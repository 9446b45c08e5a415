/*
 * Static helpers for local storage: recursive delete, the app's private files folder, and
 * whole-file UTF-8 write and read. Each stream is closed in a finally block, so a failed write or
 * read still releases the file. readFromFile holds the entire file in memory before decoding.
 */
package it.taldalor.utility;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtility {

    /**
     * Deletes a file, or a folder with everything inside it. A missing path does nothing.
     */
    public static void deleteFileOrFolder(File file) {
        if (file.isDirectory()) {
            // listFiles returns null when the folder cannot be listed, so children are walked only
            // when a list came back.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFileOrFolder(child);
                }
            }
        }
        // Children go first because a folder can only be deleted once it is empty; the result of
        // delete is not checked, so a failure is silent.
        file.delete();
    }

    /**
     * The root folder of the app's stored data (issues live in its "issues" subfolder).
     */
    public static String getApplicationFolder(Context context) {
        // Internal app storage, removed together with the app's data.
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Writes content as UTF-8 to path, replacing the file.
     */
    public static void writeStringAsFile(String content, String path) throws IOException {
        // FileOutputStream truncates an existing file and throws when the parent folder does not
        // exist.
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public static String readFromFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // Decoding happens only after every chunk is collected, so a multi-byte character
            // split across two 8192-byte reads is still decoded whole.
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
