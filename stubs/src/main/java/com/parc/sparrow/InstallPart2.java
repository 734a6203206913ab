/*
 * Stand-in for com.parc.sparrow.InstallPart2 of the Sparrow web-form engine ("Interact"), which
 * no public registry serves: the installation step that points the HTML files of the engine
 * at the servlet of this installation.
 */
package com.parc.sparrow;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class InstallPart2 {

    /**
     * In the .html/.htm files of dir (not its sub-folders), replaces the servlet prefix
     * oldPrefix by newPrefix; each file changed is named on log.
     */
    public static void redirectHTMLDirectory(File dir, File sparrowDir, String newPrefix,
                                             String oldPrefix, PrintWriter log) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String name = file.getName().toLowerCase();
            if (!file.isFile() || !(name.endsWith(".html") || name.endsWith(".htm"))) {
                continue;
            }
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            String changed = text.replace(oldPrefix, newPrefix);
            if (!changed.equals(text)) {
                Files.write(file.toPath(), changed.getBytes(StandardCharsets.ISO_8859_1));
                log.println("redirected " + file);
            }
        }
        log.flush();
    }
}
