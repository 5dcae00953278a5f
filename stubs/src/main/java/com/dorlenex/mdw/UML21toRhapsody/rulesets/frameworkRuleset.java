/* Stand-in for the engine's UML21toRhapsody ruleset: maps a UML model read from XMI to Rhapsody. */
package com.dorlenex.mdw.UML21toRhapsody.rulesets;

import com.dorlenex.mdw.core.eval.EvaluationContext;
import com.dorlenex.mdw.core.model.Model;
import com.dorlenex.mdw.metamodel.rhapsody.ModelElement;
import com.dorlenex.mdw.metamodel.rhapsody.Property;
import com.dorlenex.mdw.metamodel.rhapsody.Tag;
import com.dorlenex.mdw.metamodel.rhapsody.Unit;
import com.dorlenex.mdw.metamodel.uml21.Element;
import com.dorlenex.mdw.metamodel.uml21.NamedElement;
import com.dorlenex.mdw.metamodel.uml21.Stereotype;
import com.dorlenex.mdw.rhapsodyUmlShared.UnitMapped;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.eclipse.emf.ecore.resource.Resource;

/**
 * The user's Models to Projects, and Package, Profile, Class, Operation and Component to their
 * Rhapsody namesakes. Only the selected namespaces (qualified names; none = all), their content and
 * their owners are mapped. Each element gets a tag XMIId, each unit a tag lastKnownURL.
 */
public class frameworkRuleset {

   private static final List<String> LIBRARIES = Arrays.asList("uml", "UMLPrimitiveTypes", "RhapsodyStandardModel");
   private static final List<String> MAPPED = Arrays.asList("Model", "Package", "Profile", "Class", "Operation", "Component");

   private final EvaluationContext context;
   private final Model umlModel;
   private final Model rhaModel;
   private final String language;
   private final Set<String> selection = new HashSet<String>();
   private final Set<Element> owners = new HashSet<Element>();

   public frameworkRuleset(EvaluationContext context, Model umlModel, Model rhaModel, String language) {
      this.context = context;
      this.umlModel = umlModel;
      this.rhaModel = rhaModel;
      this.language = language;
   }

   public void runPartial(String qualifiedNames) {
      if (qualifiedNames.length() > 0) {
         selection.addAll(Arrays.asList(qualifiedNames.split(",")));
      }
      for (NamedElement element : umlModel.<NamedElement>getInstances("NamedElement", true)) {
         if (selection.contains(element.getQualifiedName())) {
            for (Element owner = element.getOwner(); owner != null; owner = owner.getOwner()) {
               owners.add(owner);
            }
         }
      }
      for (com.dorlenex.mdw.metamodel.uml21.Model model : umlModel.<com.dorlenex.mdw.metamodel.uml21.Model>getInstances("Model")) {
         if (model.getOwner() == null && !LIBRARIES.contains(model.getName())) {
            ModelElement project = map(model, null, false);
            if (project != null && language != null) {
               Property property = rhaModel.create("Property");
               property.setKey("Language");
               property.setValue(language);
               property.setOwner(project);
            }
         }
      }
   }

   private ModelElement map(NamedElement source, ModelElement owner, boolean selectedOwner) {
      boolean selected = selectedOwner || selection.isEmpty() || selection.contains(source.getQualifiedName());
      if (!selected && !owners.contains(source)) {
         return null;
      }
      ModelElement target = rhaModel.create("Model".equals(source.eMetaTypeName()) ? "Project" : source.eMetaTypeName());
      target.setName(source.getName());
      target.setGUID(guid(source));
      target.setOwner(owner);
      tag(target, "XMIId", source.eUniqueID());
      if (target instanceof Unit) {
         ((Unit) target).setSeparateSaveUnit(!"Class".equals(source.eMetaTypeName()));
         Resource resource = source.eResource();
         if (resource != null) {
            tag(target, "lastKnownURL", resource.getURI().toFileString() + "#" + resource.getURIFragment(source));
         }
         UnitMapped.log(context.getLogger(), umlModel, source, source.getQualifiedName());
      }
      for (Element child : source.getOwnedElements()) {
         if (MAPPED.contains(child.eMetaTypeName())) {
            map((NamedElement) child, target, selected);
         }
      }
      return target;
   }

   /** The GUID an applied RhpModelElement keeps, else a new one. */
   private static String guid(Element element) {
      Stereotype stereotype = element.getAppliedStereotypes().detect("name", "RhpModelElement");
      if (stereotype != null && element.hasValue(stereotype, "guid")) {
         return (String) element.getValue(stereotype, "guid");
      }
      return "GUID " + UUID.randomUUID();
   }

   private void tag(ModelElement owner, String name, String value) {
      Tag tag = rhaModel.create("Tag");
      tag.setName(name);
      tag.setValue(value);
      tag.setOwner(owner);
   }
}
