package com.dorlenex.rhapsody.toolkit.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper to manage files.
 */
public class FileUtils {

  /**
   * Recursively finds all files with fullname in a folder using a {@link FileFilter}.
   */
  public static File[] findFiles(File parentFile, FileFilter filter) {
    List<File> files = new ArrayList<>();
    // The filter is also applied to subdirectories, so a rejected directory is never descended
    // into. Directories themselves never appear in the result.
    File[] list = parentFile.listFiles(filter);
    // not a directory or not readable
    if (list == null) {
      // listFiles returns null for a non-directory or on an I/O error; both yield an empty array.
      return new File[0];
    }

    for (int i = 0; i < list.length; i++) {
      File f = list[i];
      if (f.isDirectory()) {
        // recursive call
        files.addAll(Arrays.asList(findFiles(f, filter)));
      } else {
        files.add(f);
      }
    }

    return files.toArray(new File[0]);
  }

  public static void move(File srcFile, File destFile) throws IOException {
    if (!srcFile.renameTo(destFile)) {
      throw new IOException("Cannot move " + srcFile + " to " + destFile);
    }
  }
}
