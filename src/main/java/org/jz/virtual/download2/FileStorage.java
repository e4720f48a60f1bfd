/*
 * Checks, deletes and writes plain files. Only saveToDirectory resolves against external storage;
 * exists and deleteRecursively take paths and files as given.
 */
package org.jz.virtual.download2;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files under external storage.
 */
public class FileStorage {

    public boolean exists(String path) {
        return new File(path).exists();
    }

    public void deleteRecursively(File file) {
        // listFiles is null for a plain or missing file, which is then just deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Runs after the children are gone, since a non-empty directory cannot be deleted; the
        // result is ignored.
        file.delete();
    }

    /**
     * Writes the stream to dir/name, dir being relative to external storage, and returns the
     * saved file.
     */
    public File saveToDirectory(String dir, String name, InputStream in) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        // If the folder cannot be made, opening the stream below throws instead.
        folder.mkdirs();
        File file = new File(folder, name);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            // Copies 8 KB at a time until read returns -1; the caller keeps and closes the input
            // stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
        }
        return file;
    }
}
