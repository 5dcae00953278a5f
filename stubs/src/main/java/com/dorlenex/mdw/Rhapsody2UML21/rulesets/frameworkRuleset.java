/* Stand-in for the engine's Rhapsody2UML21 ruleset: maps the Rhapsody model read from the tool to UML. */
package com.dorlenex.mdw.Rhapsody2UML21.rulesets;

import com.dorlenex.mdw.core.eval.EvaluationContext;
import com.dorlenex.mdw.core.model.MDWObjectImpl;
import com.dorlenex.mdw.core.model.Model;
import com.dorlenex.mdw.metamodel.rhapsody.ModelElement;
import com.dorlenex.mdw.metamodel.rhapsody.Project;
import com.dorlenex.mdw.metamodel.rhapsody.Unit;
import com.dorlenex.mdw.metamodel.uml21.Classifier;
import com.dorlenex.mdw.metamodel.uml21.Element;
import com.dorlenex.mdw.metamodel.uml21.NamedElement;
import com.dorlenex.mdw.metamodel.uml21.Operation;
import com.dorlenex.mdw.metamodel.uml21.Package;
import com.dorlenex.mdw.metamodel.uml21.Profile;
import com.dorlenex.mdw.metamodel.uml21.Property;
import com.dorlenex.mdw.metamodel.uml21.Stereotype;
import com.dorlenex.mdw.metamodel.uml21.resource.ProfileRegistry;
import com.dorlenex.mdw.rhapsodyUmlShared.UnitMapped;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

/**
 * Project to Model, Package, Profile, Class, Operation and Component to their UML namesakes, each
 * with its GUID as unique ID. Only the selected units (GUIDs; none = all), their content and their
 * owners are mapped. With the Rhapsody extension, RhpProject and RhpModelElement record the origin.
 */
public class frameworkRuleset {

   private static final List<String> MAPPED = Arrays.asList("Project", "Package", "Profile", "Class", "Operation", "Component");

   private final EvaluationContext context;
   private final Model rhaModel;
   private final Model umlModel;
   private final boolean exportRHPExtension;
   private final Set<String> selection = new HashSet<String>();
   private final Set<ModelElement> owners = new HashSet<ModelElement>();
   private Stereotype rhpModelElement;
   private Stereotype rhpProject;

   public frameworkRuleset(EvaluationContext context, Model rhaModel, Model umlModel, String exportRHPExtension) {
      this.context = context;
      this.rhaModel = rhaModel;
      this.umlModel = umlModel;
      this.exportRHPExtension = "exportRHPExtension=true".equals(exportRHPExtension);
   }

   public void run(String unitGUIDs) {
      if (unitGUIDs.length() > 0) {
         selection.addAll(Arrays.asList(unitGUIDs.split(",")));
      }
      for (ModelElement element : rhaModel.<ModelElement>getInstances("ModelElement", true)) {
         if (selection.contains(element.getGUID())) {
            for (ModelElement owner = element.getOwner(); owner != null; owner = owner.getOwner()) {
               owners.add(owner);
            }
         }
      }
      if (exportRHPExtension) {
         createRhapsodyProfile();
      }
      for (Project project : rhaModel.<Project>getInstances("Project")) {
         map(project, null, false);
         if (project.getProfiles().select("name", "SysML").size() > 0) {
            ProfileRegistry.loadInternalSysML(umlModel);
         }
      }
   }

   private Element map(ModelElement source, Element owner, boolean selectedOwner) {
      boolean selected = selectedOwner || selection.isEmpty() || selection.contains(source.getGUID());
      if (!selected && !owners.contains(source)) {
         return null;
      }
      NamedElement target = umlModel.create(source instanceof Project ? "Model" : source.eMetaTypeName());
      target.setName(source.getName());
      ((MDWObjectImpl) target).eSetUniqueID(source.getGUID());
      if (owner instanceof Package) {
         ((Package) owner).getPackagedElements().add(target);
      } else if (owner instanceof Classifier && target instanceof Operation) {
         ((Classifier) owner).getOwnedOperations().add((Operation) target);
      } else if (owner instanceof Classifier) {
         ((Classifier) owner).getNestedClassifiers().add((Classifier) target);
      }
      if (rhpProject != null && source instanceof Project) {
         ((Package) target).applyProfile(rhpProject.getProfile());
         target.applyStereotype(rhpProject);
      }
      if (rhpModelElement != null) {
         target.applyStereotype(rhpModelElement);
         target.setValue(rhpModelElement, "guid", source.getGUID());
      }
      if (source instanceof Project || (source instanceof Unit && ((Unit) source).isSeparateSaveUnit())) {
         UnitMapped.log(context.getLogger(), rhaModel, source, namespace(source));
      }
      for (EObject child : source.eContents()) {
         if (child instanceof ModelElement && MAPPED.contains(((ModelElement) child).eMetaTypeName())) {
            map((ModelElement) child, target, selected);
         }
      }
      return target;
   }

   private static String namespace(ModelElement element) {
      return element.getOwner() == null ? element.getName() : namespace(element.getOwner()) + "::" + element.getName();
   }

   /** The model "RhapsodyStandardModel" holding the profile of the Rhapsody extension. */
   private void createRhapsodyProfile() {
      com.dorlenex.mdw.metamodel.uml21.Model standardModel = umlModel.create("Model");
      standardModel.setName("RhapsodyStandardModel");
      Profile profile = umlModel.create("Profile");
      profile.setName("RhapsodyProfile");
      standardModel.getPackagedElements().add(profile);
      rhpModelElement = createStereotype(profile, "RhpModelElement", "guid", "lastKnownURI");
      rhpProject = createStereotype(profile, "RhpProject");
   }

   private Stereotype createStereotype(Profile profile, String name, String... attributes) {
      Stereotype stereotype = umlModel.create("Stereotype");
      stereotype.setName(name);
      profile.getPackagedElements().add(stereotype);
      for (String attribute : attributes) {
         Property property = umlModel.create("Property");
         property.setName(attribute);
         stereotype.getOwnedAttributes().add(property);
      }
      return stereotype;
   }
}
