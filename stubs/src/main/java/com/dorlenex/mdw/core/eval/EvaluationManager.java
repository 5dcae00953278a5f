/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.eval;

import com.dorlenex.mdw.core.Configuration;
import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.mdw.core.MDWorkbenchFactory;
import com.dorlenex.mdw.core.eval.launch.LaunchConfiguration;
import com.dorlenex.mdw.core.eval.project.Project;
import com.dorlenex.mdw.core.util.progress.ProgressMonitor;
import com.dorlenex.mdw.corext.security.LicenseAdapter;
import com.dorlenex.mdw.corext.security.LicenseData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class EvaluationManager {

   private final Configuration configuration;

   public EvaluationManager(Configuration configuration) {
      this.configuration = configuration;
   }

   /** Reads a project classpath file: the project name, then one "path|exported" entry a line. */
   public Project loadProject(File classpathFile) throws CoreException {
      try {
         List<String> lines = Files.readAllLines(classpathFile.toPath());
         List<File> entries = new ArrayList<File>();
         for (String line : lines.subList(1, lines.size())) {
            File entry = new File(line.substring(0, line.lastIndexOf('|')));
            if (!entry.isDirectory()) {
               throw new CoreException("Project entry " + entry + " does not exist");
            }
            entries.add(entry);
         }
         return new Project(lines.get(0), entries);
      } catch (IOException | RuntimeException e) {
         throw new CoreException("Cannot load project " + classpathFile + ": " + e.getMessage(), e);
      }
   }

   /** Runs the evaluable once the application's licence adapter grants the evaluation. */
   public void evaluate(Project project, Evaluable evaluable, ProgressMonitor monitor) throws CoreException {
      LicenseAdapter adapter;
      LicenseData license;
      try {
         adapter = MDWorkbenchFactory.getLicenseAdapter();
         license = adapter.checkoutLaunchEvaluation();
      } catch (SecurityException e) {
         throw new CoreException(e.getMessage(), e);
      }
      try {
         monitor.beginTask("Evaluating " + project.getName(), 1);
         evaluable.evaluate(new EvaluationContext(project, configuration.getLogger()));
         monitor.worked(1);
      } finally {
         monitor.done();
         adapter.checkin(license);
      }
   }

   public void evaluate(LaunchConfiguration configuration, ProgressMonitor monitor) throws CoreException {
      evaluate(configuration.getProject(), configuration, monitor);
   }
}
