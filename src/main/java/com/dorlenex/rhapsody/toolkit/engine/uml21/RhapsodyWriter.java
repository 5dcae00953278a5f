/*
 * Writes a Rhapsody-metamodel model into the running Rhapsody application, either for a DiffMerge
 * comparison or to add selected units to the model. Both paths first build a temporary Rhapsody
 * project. GUIDs recorded in the user's project are copied onto model elements whose XMIId tags
 * match. The model is then written through the "Rhapsody Application" writer, with GUID import on
 * and the import level set to Project or Package depending on whether any UML Model carries the
 * RhpProject stereotype. launchDiffMerge compares the user and temporary projects. addToModel
 * locates the Rhapsody units behind the chosen UML namespaces through lastKnownURL tags, saves
 * each as its own file, and adds those files back through the application.
 */
package com.dorlenex.rhapsody.toolkit.engine.uml21;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.mdw.core.MDWorkbench;
import com.dorlenex.mdw.core.model.MDWList;
import com.dorlenex.mdw.core.model.Model;
import com.dorlenex.mdw.core.model.io.ConnectorDescriptor;
import com.dorlenex.mdw.core.util.io.IOUtils;
import com.dorlenex.mdw.metamodel.rhapsody.Component;
import com.dorlenex.mdw.metamodel.rhapsody.ModelElement;
import com.dorlenex.mdw.metamodel.rhapsody.Profile;
import com.dorlenex.mdw.metamodel.rhapsody.Project;
import com.dorlenex.mdw.metamodel.rhapsody.SequenceDiagram;
import com.dorlenex.mdw.metamodel.rhapsody.Tag;
import com.dorlenex.mdw.metamodel.rhapsody.Unit;
import com.dorlenex.mdw.metamodel.uml21.Namespace;
import com.dorlenex.mdw.metamodel.uml21.Stereotype;
import com.dorlenex.rhapsody.toolkit.engine.EngineContext;
import com.telelogic.rhapsody.core.IRPApplication;
import com.telelogic.rhapsody.core.IRPHyperLink;
import com.telelogic.rhapsody.core.IRPModelElement;
import com.telelogic.rhapsody.core.IRPPackage;
import com.telelogic.rhapsody.core.IRPProject;
import com.telelogic.rhapsody.core.IRPTag;
import com.telelogic.rhapsody.core.IRPUnit;
import com.telelogic.rhapsody.core.RhapsodyRuntimeException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.resource.Resource;

/**
 * Stateless helpers. Every public operation creates its own temporary project and cache maps per
 * call.
 */
public class RhapsodyWriter {

   /**
    * Name of the hyperlinks that getXMI2GUIDMap reads to pair an XMI id with an element GUID.
    */
   private static final String HYPERLINK_NAME = "registeredURLUMLModel";
   /**
    * Tag holding an element's XMI id. It is used both to carry GUIDs over and to find a unit whose
    * name changed.
    */
   private static final String TAG_NAME = "XMIId";

   /**
    * The user's project is closed while DiffMerge runs and is reopened afterwards, even if
    * DiffMerge could not be launched; that failure is thrown then.
    */
   public static void launchDiffMerge(EngineContext context, IRPApplication rhpApp, MDWorkbench mdw, Model umlModel, Model rhaModel, File userTmpDir, Map<String, Object> writingOptions) throws CoreException, IOException {

      // Captured before the temporary project is created, because createAndInsertProject makes the
      // new project the active one.
      IRPProject userProject = rhpApp.activeProject();

      // create a temp project
      IRPProject tmpProject = writeInSeparateProject(context, rhpApp, mdw, userProject, rhaModel, userTmpDir, isFromRhapsody(umlModel), writingOptions);

      // save temp project to get filename
      tmpProject.save();
      // The path is read only after the save, so that the temporary project has a file name to
      // report.
      String tmpProjectPath = tmpProject.getCurrentDirectory() + File.separator + tmpProject.getFilename();

      // close user current project
      String userProjectPath = userProject.getCurrentDirectory() + File.separator + userProject.getFilename();
      // The user project is closed before DiffMerge runs on its file.
      userProject.close();

      // The failure is held rather than thrown, so that the user project is still reopened and the
      // temporary one closed before the error surfaces.
      Exception failure = null;
      try {
         Runtime runtime = Runtime.getRuntime();
         // DiffMerge.exe is looked for in the parent of the OMROOT folder, for example
         // "C:\R\DiffMerge.exe" when OMROOT is "C:\R\Share". Both project paths are quoted so
         // spaces in them survive.
         Process diffMerge = runtime.exec(new File(rhpApp.getOMROOT()).getParent() + File.separator + "DiffMerge.exe \"" + userProjectPath + "\" \"" + tmpProjectPath + "\" -xcompare");
         // Blocks until DiffMerge exits, so the project is reopened only after the comparison
         // window is closed.
         diffMerge.waitFor();
      } catch (Exception e) {
         if (e instanceof InterruptedException) {
            // Restores the interrupt flag that waitFor cleared before the exception is wrapped.
            Thread.currentThread().interrupt();
         }
         failure = e;
      }

      // reopen the user project
      rhpApp.insertProject(userProjectPath);
      tmpProject.close();
      if (failure != null) {
         throw new CoreException(failure);
      }
   }

   /**
    * namespaces is a comma-separated list of UML qualified names. An empty string selects every
    * root namespace of the UML model.
    */
   public static void addToModel(EngineContext context, IRPApplication rhpApp, MDWorkbench mdw, Model umlModel, Model rhaModel, String namespaces, File userTmpDir, Map<String, Object> writingOptions) throws IOException, CoreException {
      // Splitting "A::B,C" gives ["A::B", "C"]. Entries are not trimmed, so they must match
      // qualified names exactly.
      List<String> namespaceList = Arrays.asList(namespaces.split("\\,"));
      // "".split yields one empty entry, not an empty array, so the list is replaced to make the
      // root-namespace branch run.
      if (namespaces.length() == 0) {
         namespaceList = new ArrayList<String>();
      }

      IRPProject userProject = rhpApp.activeProject();
      // Without the RhpProject stereotype, the model is written at package level, and Project and
      // Profile units are looked up as children of the temporary project.
      boolean isPackageLevel = !isFromRhapsody(umlModel);

      // create a temp project
      IRPProject tmpProject = writeInSeparateProject(context, rhpApp, mdw, userProject, rhaModel, userTmpDir, !isPackageLevel, writingOptions);

      // memorize data for locating, and files tagged to be saved at the end
      MDWList<Tag> urlTags = rhaModel.getInstances("Tag").select("name", "lastKnownURL");
      // Cache from model units to their temporary-project units, shared by all lookups of this
      // call so that owner chains are resolved once.
      Map<Unit, IRPUnit> mapMDWRHP = new HashMap<Unit, IRPUnit>();
      List<String> unitPathsToSave = new ArrayList<String>();
      
      // disable Rhapsody interface
      boolean isHiddenUI = 1 == rhpApp.getIsHiddenUI();
      try {
         rhpApp.allowBrowserRefresh(0);
         if (!isHiddenUI) {
            rhpApp.setHiddenUI(true);
         }
         
         if (namespaceList.isEmpty()) {
            // Only namespaces without an owner are roots; their nested units are reached through
            // the Rhapsody owner chain.
            for (Namespace element : umlModel.getInstances("Namespace", true).<Namespace>select("owner", null)) {
               manageElementToAdd(element, mapMDWRHP, unitPathsToSave, urlTags, tmpProject, isPackageLevel);
            }
         } else {
            for (Namespace element : umlModel.<Namespace>getInstances("Namespace", true)) {
               if (namespaceList.contains(element.getQualifiedName())) {
                  manageElementToAdd(element, mapMDWRHP, unitPathsToSave, urlTags, tmpProject, isPackageLevel);
               }
            }
         }
         try {
            // A RhapsodyRuntimeException whose message reports success is treated as a normal
            // save. Any other message closes the temporary project and is rethrown.
            tmpProject.save(1);
         } catch (RhapsodyRuntimeException e) {
            if (!"The operation completed successfully.".equals(e.getMessage())) {
               tmpProject.close();
               throw e;
            }
         }
         // The temporary project is closed before its saved unit files are added back through the
         // application.
         tmpProject.close();

         // we can add back every files
         for (String path : unitPathsToSave) {
            try {
               // Each file saved by exploreAndSave is added in the order it was recorded, with the
               // same success-message exception tolerated.
               rhpApp.addToModel(path, 1);
            } catch (RhapsodyRuntimeException e) {
               if (!"The operation completed successfully.".equals(e.getMessage())) {
                  throw e;
               }
            }
         }
      } finally {
         // Runs even on failure, so browser refresh and UI visibility are always restored.
         rhpApp.allowBrowserRefresh(1);
         if (!isHiddenUI) {
            rhpApp.setHiddenUI(false);
         }
      }
   }

   /**
    * Maps one UML namespace to the Rhapsody element owning the lastKnownURL tag with its URL. For
    * file "/m/a.uml" and fragment "_x1", the URL is "/m/a.uml#_x1". Namespaces with no resource,
    * no matching tag or a non-Unit owner are ignored.
    */
   private static void manageElementToAdd(Namespace element, Map<Unit, IRPUnit> mapMDWRHP, List<String> unitPathsToSave, MDWList urlTags, IRPProject irpProject, boolean isPackageLevel) {
      Resource resource = element.eResource();
      if (resource != null) {
         String url = resource.getURI().toFileString() + "#" + resource.getURIFragment(element);
         Tag rTag = (Tag) urlTags.detect("value", url);
         if (rTag != null) {
            // now try to locate RHP Element
            ModelElement rElement = rTag.getOwner();
            if (rElement instanceof Unit) {
               // At project level the Project itself is not saved as a unit. Its packages,
               // components, profiles and sequence diagrams are each explored instead.
               if ((rElement instanceof Project) && !(isPackageLevel)) {
                  for (com.dorlenex.mdw.metamodel.rhapsody.Package sub : ((Project) rElement).getPackages()) {
                     exploreAndSave(sub, mapMDWRHP, unitPathsToSave, irpProject, isPackageLevel);
                  }
                  for (Component sub : ((Project) rElement).getComponents()) {
                     exploreAndSave(sub, mapMDWRHP, unitPathsToSave, irpProject, isPackageLevel);
                  }
                  for (Profile sub : ((Project) rElement).getProfiles()) {
                     exploreAndSave(sub, mapMDWRHP, unitPathsToSave, irpProject, isPackageLevel);
                  }
                  for (SequenceDiagram sub : ((Project) rElement).getSequenceDiagrams()) {
                     exploreAndSave(sub, mapMDWRHP, unitPathsToSave, irpProject, isPackageLevel);
                  }
               } else {
                  exploreAndSave((Unit) rElement, mapMDWRHP, unitPathsToSave, irpProject, isPackageLevel);
               }
            }
         }
      }
   }

   /**
    * Returns the temporary project, which stays open and active. Callers must close it.
    */
   private static IRPProject writeInSeparateProject(EngineContext context, IRPApplication rhpApp, MDWorkbench mdw, IRPProject userProject, Model rhaModel, File userTmpDir, boolean projectLevel,
         Map<String, Object> writingOptions) throws IOException, CoreException {

      // cheat to allow conservation of GUID
      setXMI2GUIDMap(rhaModel, getXMI2GUIDMap(userProject));

      // create project in a temp directory
      File tmpDir = File.createTempFile("XMIToolkit", "_RPY");
      tmpDir.delete();
      rhpApp.createAndInsertProject(tmpDir.toString(), "TempProject");
      IRPProject tmpProject = rhpApp.activeProject();

      ConnectorDescriptor rapDesc = mdw.getMetamodelManager().getMetamodel("rhapsody").getModelWriterDescriptor("Rhapsody Application");
      // Previous writer properties are saved and restored in the finally block, even when writing
      // fails.
      Object lastImportGUID = rapDesc.getProperty("importGUID");
      Object lastImportLevel = rapDesc.getProperty("importLevel");

      // Set GUID importation to true
      rapDesc.setProperty("importGUID", "true");

      if (projectLevel) {
         rapDesc.setProperty("importLevel", "Project");
      } else {
         rapDesc.setProperty("importLevel", "Package");
      }

      try {
         // import model to this project
         rhaModel.write("Rhapsody Application", "", writingOptions);
      } finally {
         // reset importGUIDProperty as it was before
         rapDesc.setProperty("importGUID", lastImportGUID);
         rapDesc.setProperty("importLevel", lastImportLevel);
      }

      return tmpProject;
   }

   /**
    * Resolves the unit in the temporary project and, if it may be saved, writes it to its own file
    * and records that file's path.
    */
   private static void exploreAndSave(Unit unit, Map<Unit, IRPUnit> mapMDWRHP, List<String> unitPathsToSave, IRPProject irpProject, boolean isPackageLevel) {
      IRPUnit irpUnit = getRhapsodyEquivalent(unit, mapMDWRHP, irpProject, isPackageLevel);
      if ((irpUnit != null) && shouldSaveIt(irpUnit)) {
         // Marking the unit as a separate save unit gives it its own file, so it can be added back
         // alone.
         irpUnit.setSeparateSaveUnit(1);
         irpUnit.save(1);

         // store filepath for file to save
         unitPathsToSave.add(irpUnit.getCurrentDirectory() + File.separator + irpUnit.getFilename());
      }
   }

   /**
    * Reference units, external units and units with the "Settings" user-defined metaclass are
    * never saved separately.
    */
   private static boolean shouldSaveIt(IRPUnit irpUnit) {
      // avoid saving unit reference
      if (irpUnit.isReferenceUnit() == 1) {
         return false;
      }
      if (irpUnit.getIsExternal() == 1) {
         return false;
      }
      if ("Settings".equals(irpUnit.getUserDefinedMetaClass())) {
         return false;
      }
      return true;
   }

   /**
    * Resolves recursively up the owner chain: the owner's Rhapsody unit is found first, then the
    * child is searched inside it. Only successful lookups are cached, so a unit that was not found
    * is searched again the next time.
    */
   private static IRPUnit getRhapsodyEquivalent(Unit unit, Map<Unit, IRPUnit> mapMDWRHP, IRPProject irpProject, boolean isPackageLevel) {
      if (!(mapMDWRHP.containsKey(unit))) {
         IRPUnit irpUnit = null;
         if (unit instanceof Project) {
            if (isPackageLevel) {
               irpUnit = getSon(irpProject, unit);
            } else {
               // At project level a Project maps straight to the temporary project.
               irpUnit = irpProject;
            }
         } else if ((unit instanceof Profile) && isPackageLevel) {
            irpUnit = getSon(irpProject, unit);
         } else {
            if (unit.getOwner() instanceof Unit) {
               IRPUnit owner = getRhapsodyEquivalent((Unit) unit.getOwner(), mapMDWRHP, irpProject, isPackageLevel);
               if (owner != null) {
                  irpUnit = getSon(owner, unit);
               }
            }
         }
         if (irpUnit != null) {
            mapMDWRHP.put(unit, irpUnit);
         }
      }
      return mapMDWRHP.get(unit);
   }

   /**
    * Tries name plus metatype, then name alone, and finally matches the XMIId tag value against
    * the nested units. The last step still finds a unit after a rename. Any non-unit result gives
    * null.
    */
   private static IRPUnit getSon(IRPUnit owner, Unit mdwSon) {
      // first search by name
      IRPModelElement irpSon = owner.findNestedElement(mdwSon.getName(), mdwSon.eMetaTypeName());
      if (irpSon == null) {
         irpSon = owner.findNestedElement(mdwSon.getName(), null);
      }
      if (irpSon == null) {
         // not always possible when name has changed, so we will loop on TAG
         Tag tagID = (Tag) mdwSon.getLocalTags().detect("name", TAG_NAME);
         if (tagID != null && tagID.getValue() != null) {
            List<IRPModelElement> sons = owner.getNestedElements().toList();
            for (IRPModelElement son : sons) {
               if (son instanceof IRPUnit) {
                  IRPTag tag = son.getTag(TAG_NAME);
                  // The tag must be owned by the candidate itself, and its value must equal the
                  // model unit's XMIId.
                  if ((tag != null) && son.equals(tag.getOwner()) && tagID.getValue().equals(tag.getValue())) {
                     irpSon = son;
                     break;
                  }
               }
            }
         }
      }
      if (irpSon instanceof IRPUnit) {
         return (IRPUnit) irpSon;
      }

      return null;
   }

   private static void addExplorableElements(Unit unitToSave, Set<Unit> explorableUnits) {
      explorableUnits.add(unitToSave);
      if (unitToSave.getOwner() instanceof Unit) {
         addExplorableElements((Unit) unitToSave.getOwner(), explorableUnits);
      }
   }

   private static boolean deleteRecursive(File folder) {
      File[] subFiles = folder.listFiles();
      for (final File subFile : subFiles) {
         if (subFile.isDirectory()) {
            deleteRecursive(subFile);
         } else {
            try {
               subFile.delete();
            } catch (Exception e) {
               ;
            }
         }
      }
      try {
         folder.delete();
      } catch (Exception e) {
         ;
      }

      return true;
   }

   private static void recursiveFolderCopy(File folderIn, File folderOut) throws IOException {
      if (folderIn.isDirectory()) {
         // if directory not exists, create it
         if (!folderOut.exists()) {
            folderOut.mkdirs();
         }

         // list all the directory contents
         for (int i = 0; i < folderIn.listFiles().length; i++) {
            File subFileIn = folderIn.listFiles()[i];
            File subFileOut = new File(folderOut, subFileIn.getName());

            // copy the sub file/folder
            if (subFileIn.isDirectory()) {
               recursiveFolderCopy(subFileIn, subFileOut);
            } else {
               IOUtils.copy(subFileIn, subFileOut);
            }
         }
      }
   }

   /**
    * Reads the hyperlinks named by HYPERLINK_NAME among the references of the package found by a
    * fixed GUID. Each hyperlink's owner tag gives the XMI id, and that tag's owner gives the GUID.
    * An exception during the lookup ends the scan and returns whatever pairs were already
    * collected, possibly none. A reference that throws is skipped.
    */
   private static Map<String, String> getXMI2GUIDMap(IRPProject project) {
      Map<String, String> xmi2GuidMap = new HashMap<String, String>();
      try {
         IRPPackage predefinedTypes = (IRPPackage) project.findElementByGUID("GUID 0d7c31da-7afa-4eca-b608-47dcf53db5ec");
         for (IRPModelElement reference : predefinedTypes.getReferences().toList()) {
            try {
               if (reference instanceof IRPHyperLink && HYPERLINK_NAME.equals(reference.getName())) {
                  String xmi = ((IRPTag) reference.getOwner()).getValue();
                  xmi2GuidMap.put(xmi, reference.getOwner().getOwner().getGUID());
               }
            } catch (RhapsodyRuntimeException e) {
               // skip this reference
            }
         }
         return xmi2GuidMap;
      } catch (Exception e) {
         // nothing to do here
      }
      return xmi2GuidMap;
   }

   /**
    * For each XMIId tag whose value appears in the map, the tag's owner takes the mapped GUID.
    * Other elements keep theirs.
    */
   private static void setXMI2GUIDMap(Model rhaModel, Map<String, String> xmi2GuidMap) {
      List<Tag> xmiTags = rhaModel.getInstances("Tag").select("name", TAG_NAME);
      for (Tag tag : xmiTags) {
         if (tag.getOwner() != null && xmi2GuidMap.containsKey(tag.getValue())) {
            String guid = xmi2GuidMap.get(tag.getValue());
            tag.getOwner().setGUID(guid);
         }
      }
   }

   /**
    * True as soon as any UML Model instance has a stereotype named "RhpProject" applied.
    */
   private static boolean isFromRhapsody(Model umlModel) {
      for (com.dorlenex.mdw.metamodel.uml21.Model model : umlModel.<com.dorlenex.mdw.metamodel.uml21.Model>getInstances("Model")) {
         for (Stereotype stereotype : model.getAppliedStereotypes()) {
            if ("RhpProject".equals(stereotype.getName())) {
               return true;
            }
         }
      }
      return false;
   }

}
