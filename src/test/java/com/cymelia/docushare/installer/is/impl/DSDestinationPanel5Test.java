package com.cymelia.docushare.installer.is.impl;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Windows uninstaller patch leaves a file alone that no longer holds the text it replaces, as
 * after an earlier run patched it.
 */
public class DSDestinationPanel5Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anUninstallerWithoutTheSearchTextStaysAsItIs() throws Exception {
        File exe = folder.newFile("doc_uninstall.exe");
        // The file holds only x bytes. The patch must leave every byte as written, the length
        // included.
        byte[] content = new byte[128];
        Arrays.fill(content, (byte) 'x');
        Files.write(exe.toPath(), content);

        new DSDestinationPanel5().modJdk16To18Win(exe.getPath());

        assertArrayEquals(content, Files.readAllBytes(exe.toPath()));
    }
}
