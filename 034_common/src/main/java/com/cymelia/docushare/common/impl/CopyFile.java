package com.cymelia.docushare.common.impl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies one file to another place, replacing the target if it exists and
 * keeping the modification time.
 */
public class CopyFile
{
    private CopyFile()
    {
    }

    public static void copyFile(File from, File to) throws IOException
    {
        Files.copy(from.toPath(), to.toPath(),
                   StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
    }
}
