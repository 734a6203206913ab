package com.installshield.wizard.service.file;

import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFileAttributes;

/**
 * Stand-in for the InstallShield wizard API: file operations of the installer on the local
 * file system.  The delete methods answer SUCCESS, or DEFERRED when the file could not be removed
 * now.
 */
public class FileService {

  public static final int SUCCESS = 0;
  public static final int DEFERRED = 1;

  public boolean fileExists(String path) throws ServiceException {
    return new File(path).exists();
  }

  public boolean isFile(String path) throws ServiceException {
    return new File(path).isFile();
  }

  public boolean isDirectory(String path) throws ServiceException {
    return new File(path).isDirectory();
  }

  /** Whether files can be created in the directory. */
  public boolean isDirectoryWritable(String path) throws ServiceException {
    File dir = new File(path);
    return dir.isDirectory() && Files.isWritable(dir.toPath());
  }

  public String getParent(String path) throws ServiceException {
    return new File(path).getParent();
  }

  public void createDirectory(String path) throws ServiceException {
    File dir = new File(path);
    if (!dir.isDirectory() && !dir.mkdirs()) {
      throw new ServiceException("cannot create the directory " + path);
    }
  }

  public int deleteFile(String path) throws ServiceException {
    File file = new File(path);
    if (!file.exists()) {
      return SUCCESS;
    }
    if (file.delete()) {
      return SUCCESS;
    }
    file.deleteOnExit();
    return DEFERRED;
  }

  /** Deletes an empty directory. */
  public int deleteDirectory(String path) throws ServiceException {
    return deleteDirectory(path, true, false);
  }

  /**
   * Deletes a directory; with onlyIfEmpty a directory that holds files is left, with recursive
   * its contents go first.
   */
  public int deleteDirectory(String path, boolean onlyIfEmpty, boolean recursive) throws ServiceException {
    File dir = new File(path);
    String[] children = dir.list();
    if (children == null) {
      return SUCCESS;
    }
    if (children.length > 0) {
      if (onlyIfEmpty || !recursive) {
        throw new ServiceException("the directory " + path + " is not empty");
      }
      int result = SUCCESS;
      for (String child : children) {
        File file = new File(dir, child);
        int childResult = file.isDirectory() ? deleteDirectory(file.getPath(), false, true) : deleteFile(file.getPath());
        result = Math.max(result, childResult);
      }
      if (result != SUCCESS) {
        dir.deleteOnExit();
        return DEFERRED;
      }
    }
    return deleteFile(path);
  }

  /** Moves a file or directory, replacing the target when overwrite is set. */
  public void moveFile(String source, String target, boolean overwrite) throws ServiceException {
    try {
      if (overwrite) {
        Files.move(Paths.get(source), Paths.get(target), StandardCopyOption.REPLACE_EXISTING);
      } else {
        Files.move(Paths.get(source), Paths.get(target));
      }
    } catch (IOException e) {
      throw new ServiceException("cannot move " + source + " to " + target, e);
    }
  }

  /** Throws when the name is no valid path on this system. */
  public void validateFileName(String name) throws ServiceException {
    if (name == null || name.trim().isEmpty()) {
      throw new ServiceException("no file name");
    }
    try {
      Paths.get(name);
    } catch (InvalidPathException e) {
      throw new ServiceException("not a valid file name: " + name, e);
    }
  }

  public String getFileOwner(String path) throws ServiceException {
    try {
      return Files.getOwner(Paths.get(path)).getName();
    } catch (IOException e) {
      throw new ServiceException("cannot read the owner of " + path, e);
    }
  }

  public String getFileOwnerGroup(String path) throws ServiceException {
    try {
      Path file = Paths.get(path);
      return Files.readAttributes(file, PosixFileAttributes.class).group().getName();
    } catch (IOException | UnsupportedOperationException e) {
      throw new ServiceException("cannot read the group of " + path, e);
    }
  }
}
