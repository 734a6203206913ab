package com.cymelia.raptor.kite.intake;

import java.io.IOException;
import java.nio.file.AccessMode;
import java.nio.file.Path;
import java.nio.file.spi.FileSystemProvider;

import org.apache.log4j.Logger;

public abstract class PathValidator {
    
    protected final static Logger logger = Logger.getLogger("com.cymelia.raptor.kite.service.ContentIntakeService");

    public abstract boolean validate(Path path);
    
    public abstract boolean checkAccess(Path path);

    public boolean isReadable(Path path) { 
        FileSystemProvider fp = path.getFileSystem().provider();
        try {
            fp.checkAccess(path, AccessMode.READ);
            return true;
        } catch (IOException e) {
            logger.error("isReadable: " + e);
            return false;
        }
    }
}
