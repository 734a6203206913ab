package com.cymelia.raptor.kite.intake;

import java.nio.file.Files;
import java.nio.file.Path;

public class FolderValidator extends PathValidator {

    @Override
    public boolean validate(Path path) {
        if (Files.isDirectory(path)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean checkAccess(Path path) {
        return false;
    }
}
