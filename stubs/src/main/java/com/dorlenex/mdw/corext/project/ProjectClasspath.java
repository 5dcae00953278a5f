/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.corext.project;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The folders an evaluation project takes its rulesets from, saved one "path|exported" per line. */
public class ProjectClasspath {

   private final String projectName;
   private final List<String> entries = new ArrayList<String>();

   ProjectClasspath(String projectName) {
      this.projectName = projectName;
   }

   public void addEntry(String path, boolean exported) {
      entries.add(path + "|" + exported);
   }

   public void save(File file) throws IOException {
      List<String> lines = new ArrayList<String>();
      lines.add(projectName);
      lines.addAll(entries);
      Files.write(file.toPath(), lines);
   }
}
