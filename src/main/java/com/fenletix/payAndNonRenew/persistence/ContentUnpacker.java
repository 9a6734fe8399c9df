package com.fenletix.payAndNonRenew.persistence;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a content archive into the content store's folder.
 */
public class ContentUnpacker {

    /**
     * Each file of the archive replaces the store's file of the same name; other files stay.
     *
     * @param context the app's context
     * @param archive zip archive to unpack
     * @param store   store receiving the files
     * @throws IOException when the archive cannot be read or a file cannot be written
     */
    public static void unpack(Context context, File archive, ContentStore store) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(store.getDirectory(), entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(zip, out);
                }
            }
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
