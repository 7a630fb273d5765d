/*
 * Extracts the entries of a zip file into a destination folder, reading them one at a time through
 * a single ZipInputStream that unzip() opens and closes itself. The constructor only stores the
 * two paths, so neither the archive nor the folder is touched until unzip() runs.
 */
package com.ixnonia.mstd.modules.homepage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip archive (the menu icons) into a folder, keeping the entries' relative paths.
 */
public class Decompress {
    private final String zipFile;
    private final String location;

    public Decompress(String zipFile, String location) {
        this.zipFile = zipFile;
        this.location = location;
    }

    /**
     * Writes every entry of the archive under the folder; a failure leaves what was written so far.
     */
    public void unzip() {
        try {
            ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
            try {
                byte[] buffer = new byte[8192];
                ZipEntry entry;
                while ((entry = zin.getNextEntry()) != null) {
                    File target = new File(location, entry.getName());
                    // An entry is kept only if its canonical path lies under the folder plus a
                    // trailing separator, so an entry naming the folder itself is also skipped;
                    // with folder /data/icons, the entry ../icons2/a.png resolves to
                    // /data/icons2/a.png, which would pass a bare prefix test but fails against
                    // /data/icons/.
                    String base = new File(location).getCanonicalPath() + File.separator;
                    if (!target.getCanonicalPath().startsWith(base)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        target.mkdirs();
                    } else {
                        // Parent folders are created first because an archive may list a file
                        // before its directory entry, or without one.
                        target.getParentFile().mkdirs();
                        FileOutputStream out = new FileOutputStream(target);
                        try {
                            int n;
                            while ((n = zin.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            out.close();
                        }
                    }
                    zin.closeEntry();
                }
            } finally {
                zin.close();
            }
        } catch (IOException e) {
            // An IOException from opening, reading or writing only prints a stack trace; the
            // caller is not told.
            e.printStackTrace();
        }
    }
}
