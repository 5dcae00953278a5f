/*
 * Base for engine runners that evaluate a transformation inside a project built on the fly,
 * instead of from a project file. It keeps the engine context and the toolkit directory.
 * Subclasses name the transformation plugin, and the shared plugin is looked up by file-name
 * prefix under "lib/mdworkbench". getProject writes a temporary classpath holding both plugins,
 * loads the project from it, then deletes the file.
 */
package com.dorlenex.rhapsody.toolkit.engine.uml21;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.mdw.core.MDWorkbench;
import com.dorlenex.mdw.core.eval.launch.LaunchConfiguration;
import com.dorlenex.mdw.core.eval.project.Project;
import com.dorlenex.mdw.core.util.io.IOUtils;
import com.dorlenex.mdw.core.util.progress.ProgressMonitor;
import com.dorlenex.mdw.core.util.progress.SubProgressMonitor;
import com.dorlenex.mdw.corext.project.ProjectClasspath;
import com.dorlenex.mdw.corext.project.ProjectClasspathFactory;
import com.dorlenex.rhapsody.toolkit.engine.EngineContext;
import com.dorlenex.rhapsody.toolkit.engine.EngineRunner;

import java.io.File;
import java.io.IOException;

abstract class UML21EngineRunner implements EngineRunner {

   protected EngineContext context;
   protected String toolkitDirectory;

   public UML21EngineRunner(EngineContext context, String toolkitDirectory) {
      this.context = context;
      this.toolkitDirectory = toolkitDirectory;
   }

   protected final EngineContext getContext() {
      return context;
   }

   /**
    * Uses a sub-monitor of 10 ticks of the caller's monitor.
    */
   void evaluate(LaunchConfiguration configuration, ProgressMonitor monitor) throws CoreException {
      MDWorkbench mdw = context.getParameters().getMDWorkbench();
      mdw.getEvaluationManager().evaluate(configuration, new SubProgressMonitor(monitor, 10));
   }

   /**
    * classPathFileName is only the temporary file's prefix. The file is deleted in the finally
    * block even when loading fails, and I/O errors are wrapped as CoreException.
    */
   protected Project getProject(String classPathFileName) throws CoreException {
      // to avoid the use of a project file, create a project classpath in a temp file,
      // and load the project from this classpath

      File classpathFile = null;
      try {
         classpathFile = File.createTempFile(classPathFileName, ".classpath");

         ProjectClasspath classpath = createProjectClasspath("XMIToolkitForRhapsody");
         classpath.save(classpathFile);

         return context.getParameters().getMDWorkbench().getEvaluationManager().loadProject(classpathFile);

      } catch (IOException e) {
         throw new CoreException(e);
      } finally {
         IOUtils.deleteFile(classpathFile);
      }
   }

   private ProjectClasspath createProjectClasspath(String projectName) {
      ProjectClasspath classpath = ProjectClasspathFactory.createProjectClasspath(projectName);
      classpath.addEntry(getTransformationPluginPath().getAbsolutePath(), true);
      classpath.addEntry(getRhapsodyUMLSharedPluginPath().getAbsolutePath(), true);
      return classpath;
   }

   protected File getMDWorkbenchFolder() {
      // With toolkitDirectory "C:\T", this gives "C:\T\lib\mdworkbench".
      return new File(toolkitDirectory + File.separator + "lib" + File.separator + "mdworkbench");
   }

   protected File getRhapsodyUMLSharedPluginPath() {
      return new File(getMDWorkbenchFolder(), getRhapsodyPlugin(getMDWorkbenchFolder(), "com.dorlenex.mdw.rhapsodyUmlShared_"));
   }

   protected abstract File getTransformationPluginPath();

   /**
    * Returns the first entry whose name starts with the prefix, or null if none does.
    * File.listFiles gives no order, so it is unspecified which of several matching versions is
    * returned.
    */
   protected String getRhapsodyPlugin(File folder, String name) {
      for (final File fileEntry : folder.listFiles()) {
         if (fileEntry.getName().startsWith(name)) {
            return fileEntry.getName();
         }
      }
      return null;
   }

}
