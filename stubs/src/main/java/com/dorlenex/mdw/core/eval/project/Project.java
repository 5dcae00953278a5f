/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.eval.project;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

/** An evaluation project: the plug-in folders its rulesets are loaded from. */
public class Project {

   private final String name;
   private final URLClassLoader classLoader;

   public Project(String name, List<File> entries) throws MalformedURLException {
      this.name = name;
      URL[] urls = new URL[entries.size()];
      for (int i = 0; i < urls.length; i++) {
         urls[i] = entries.get(i).toURI().toURL();
      }
      this.classLoader = new URLClassLoader(urls, Project.class.getClassLoader());
   }

   public String getName() {
      return name;
   }

   public ClassLoader getClassLoader() {
      return classLoader;
   }
}
