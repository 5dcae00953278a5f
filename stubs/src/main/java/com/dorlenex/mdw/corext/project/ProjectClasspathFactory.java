/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.corext.project;

public class ProjectClasspathFactory {

   public static ProjectClasspath createProjectClasspath(String projectName) {
      return new ProjectClasspath(projectName);
   }
}
