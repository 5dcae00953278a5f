/*
 * Picks tree-node icons and texts for a JFace viewer that shows UML metamodel elements and wrapped
 * Rhapsody units. getImage(Object) sends each node to the overload for its kind, which walks an
 * instanceof chain to an icon file name. Every name is then resolved through the image registry of
 * the ToolkitUIManager under an "rhp/" prefix. Text comes from the unit's cached name or from
 * toString. Apart from the manager the provider holds no state and keeps no listeners, so it never
 * itself asks the viewer to refresh labels.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import com.dorlenex.mdw.metamodel.uml21.Activity;
import com.dorlenex.mdw.metamodel.uml21.Artifact;
import com.dorlenex.mdw.metamodel.uml21.AssociationClass;
import com.dorlenex.mdw.metamodel.uml21.Collaboration;
import com.dorlenex.mdw.metamodel.uml21.Component;
import com.dorlenex.mdw.metamodel.uml21.DataType;
import com.dorlenex.mdw.metamodel.uml21.DeploymentSpecification;
import com.dorlenex.mdw.metamodel.uml21.Element;
import com.dorlenex.mdw.metamodel.uml21.Interaction;
import com.dorlenex.mdw.metamodel.uml21.Interface;
import com.dorlenex.mdw.metamodel.uml21.Model;
import com.dorlenex.mdw.metamodel.uml21.Node;
import com.dorlenex.mdw.metamodel.uml21.Profile;
import com.dorlenex.mdw.metamodel.uml21.Signal;
import com.dorlenex.mdw.metamodel.uml21.StateMachine;
import com.dorlenex.mdw.metamodel.uml21.Stereotype;
import com.dorlenex.rhapsody.toolkit.util.RhapsodyUnitHandler;
import com.telelogic.rhapsody.core.IRPActor;
import com.telelogic.rhapsody.core.IRPAssociationClass;
import com.telelogic.rhapsody.core.IRPClass;
import com.telelogic.rhapsody.core.IRPComponent;
import com.telelogic.rhapsody.core.IRPControlledFile;
import com.telelogic.rhapsody.core.IRPEvent;
import com.telelogic.rhapsody.core.IRPEventReception;
import com.telelogic.rhapsody.core.IRPFile;
import com.telelogic.rhapsody.core.IRPFlowItem;
import com.telelogic.rhapsody.core.IRPFlowchart;
import com.telelogic.rhapsody.core.IRPInstance;
import com.telelogic.rhapsody.core.IRPModule;
import com.telelogic.rhapsody.core.IRPNode;
import com.telelogic.rhapsody.core.IRPOperation;
import com.telelogic.rhapsody.core.IRPPackage;
import com.telelogic.rhapsody.core.IRPPort;
import com.telelogic.rhapsody.core.IRPProfile;
import com.telelogic.rhapsody.core.IRPProject;
import com.telelogic.rhapsody.core.IRPRelation;
import com.telelogic.rhapsody.core.IRPStatechart;
import com.telelogic.rhapsody.core.IRPStereotype;
import com.telelogic.rhapsody.core.IRPSysMLPort;
import com.telelogic.rhapsody.core.IRPType;
import com.telelogic.rhapsody.core.IRPUseCase;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * A label provider that shows Rhapsody icons for UML elements and Rhapsody units.
 */
public class UnitsTreeLabelProvider implements ILabelProvider {
  /**
   * Owner of the image registry that every icon lookup goes through; with a null manager every
   * getImage call fails with a NullPointerException.
   */
  private ToolkitUIManager manager;

  public UnitsTreeLabelProvider(ToolkitUIManager manager) {
    this.manager = manager;
  }

  /**
   * Listeners are discarded, so this provider never fires label-change events.
   */
  @Override
  public void addListener(ILabelProviderListener listener) {
  }

  /**
   * Nothing to release here, because the images belong to the manager's registry rather than to
   * this provider.
   */
  @Override
  public void dispose() {
  }

  /**
   * Returning false tells the viewer that no property change affects a label, so property updates
   * never force a label refresh on their own.
   */
  @Override
  public boolean isLabelProperty(Object element, String property) {
    return false;
  }

  @Override
  public void removeListener(ILabelProviderListener listener) {
  }

  /**
   * Dispatches on the runtime type to the matching overload; any other object, for example a plain
   * String, gets the class icon.
   */
  @Override
  public Image getImage(Object obj) {
    if (obj instanceof Element) {
      return getImage((Element) obj);
    } else if (obj instanceof RhapsodyUnitHandler) {
      return getImage((RhapsodyUnitHandler) obj);
    } else {
      return this.getRHPImageKeyRegistry("Class.gif");
    }
  }

  /**
   * The first matching instanceof wins, so a kind must be tested before any type it extends; in
   * UML, Model and Profile specialize Package and are therefore checked ahead of it. Interface and
   * every unlisted kind end up with the class icon.
   */
  public Image getImage(Element obj) {
    if (obj instanceof DeploymentSpecification) {
      return getRHPImageKeyRegistry("File.gif");
    } else if (obj instanceof Artifact) {
      return getRHPImageKeyRegistry("File.gif");
    } else if (obj instanceof AssociationClass) {
      return getRHPImageKeyRegistry("AssociationClass.gif");
    } else if (obj instanceof Activity) {
      return getRHPImageKeyRegistry("Flowchart.gif");
    } else if (obj instanceof Interaction) {
      return getRHPImageKeyRegistry("SequenceDiagram.gif");
    } else if (obj instanceof StateMachine) {
      return getRHPImageKeyRegistry("Statechart.gif");
    } else if (obj instanceof Component) {
      return getRHPImageKeyRegistry("Component.gif");
    } else if (obj instanceof Node) {
      return getRHPImageKeyRegistry("Node.gif");
    } else if (obj instanceof Stereotype) {
      return getRHPImageKeyRegistry("Stereotype.gif");
    } else if (obj instanceof Collaboration) {
      return getRHPImageKeyRegistry("CollaborationDiagram.gif");
    } else if (obj instanceof DataType) {
      return getRHPImageKeyRegistry("Type.gif");
    } else if (obj instanceof Interface) {
      return getRHPImageKeyRegistry("Class.gif");
    } else if (obj instanceof Signal) {
      return getRHPImageKeyRegistry("Event.gif");
    } else if (obj instanceof Model) {
      return getRHPImageKeyRegistry("Project.gif");
    } else if (obj instanceof Profile) {
      return getRHPImageKeyRegistry("Profile.gif");
    } else if (obj instanceof com.dorlenex.mdw.metamodel.uml21.Package) {
      return getRHPImageKeyRegistry("Package.gif");
    } else {
      // default
      return getRHPImageKeyRegistry("Class.gif");
    }
  }

  /**
   * Tests the wrapped Rhapsody element rather than the handler, again with the first match
   * winning, so a subinterface must stay ahead of its parent in the chain or it would get the
   * parent's icon. Elements that match none of the tests get the class icon.
   */
  public Image getImage(RhapsodyUnitHandler obj) {
    if (obj.getIRPInterface() instanceof IRPActor) {
      return getRHPImageKeyRegistry("Actor.gif");
    } else if (obj.getIRPInterface() instanceof IRPAssociationClass) {
      return getRHPImageKeyRegistry("AssociationClass.gif");
    } else if (obj.getIRPInterface() instanceof IRPFlowchart) {
      return getRHPImageKeyRegistry("Flowchart.gif");
    } else if (obj.getIRPInterface() instanceof IRPStatechart) {
      return getRHPImageKeyRegistry("Statechart.gif");
    } else if (obj.getIRPInterface() instanceof IRPClass) {
      return getRHPImageKeyRegistry("Class.gif");
    } else if (obj.getIRPInterface() instanceof IRPComponent) {
      return getRHPImageKeyRegistry("Component.gif");
    } else if (obj.getIRPInterface() instanceof IRPControlledFile) {
      return getRHPImageKeyRegistry("ControlledFile.gif");
    } else if (obj.getIRPInterface() instanceof IRPEvent) {
      return getRHPImageKeyRegistry("Event.gif");
    } else if (obj.getIRPInterface() instanceof IRPEventReception) {
      return getRHPImageKeyRegistry("EventReception.gif");
    } else if (obj.getIRPInterface() instanceof IRPFile) {
      return getRHPImageKeyRegistry("File.gif");
    } else if (obj.getIRPInterface() instanceof IRPFlowItem) {
      return getRHPImageKeyRegistry("FlowItem.gif");
    } else if (obj.getIRPInterface() instanceof IRPModule) {
      return getRHPImageKeyRegistry("Module.gif");
    } else if (obj.getIRPInterface() instanceof IRPPort) {
      return getRHPImageKeyRegistry("Port.gif");
    } else if (obj.getIRPInterface() instanceof IRPSysMLPort) {
      return getRHPImageKeyRegistry("SysMLPort.gif");
    } else if (obj.getIRPInterface() instanceof IRPInstance) {
      return getRHPImageKeyRegistry("Instance.gif");
    } else if (obj.getIRPInterface() instanceof IRPNode) {
      return getRHPImageKeyRegistry("Node.gif");
    } else if (obj.getIRPInterface() instanceof IRPOperation) {
      return getRHPImageKeyRegistry("Operation.gif");
    } else if (obj.getIRPInterface() instanceof IRPProfile) {
      return getRHPImageKeyRegistry("Profile.gif");
    } else if (obj.getIRPInterface() instanceof IRPProject) {
      return getRHPImageKeyRegistry("Project.gif");
    } else if (obj.getIRPInterface() instanceof IRPPackage) {
      return getRHPImageKeyRegistry("Package.gif");
    } else if (obj.getIRPInterface() instanceof IRPRelation) {
      return getRHPImageKeyRegistry("Relation.gif");
    } else if (obj.getIRPInterface() instanceof IRPStereotype) {
      return getRHPImageKeyRegistry("Stereotype.gif");
    } else if (obj.getIRPInterface() instanceof IRPType) {
      return getRHPImageKeyRegistry("Type.gif");
    } else if (obj.getIRPInterface() instanceof IRPUseCase) {
      return getRHPImageKeyRegistry("UseCase.gif");
    } else {
      // default
      return getRHPImageKeyRegistry("Class.gif");
    }
  }

  /**
   * Units show the name captured when the handler was built, so a renamed Rhapsody element keeps
   * its old label until a new handler is created; everything else uses toString.
   */
  @Override
  public String getText(Object obj) {
    if (obj instanceof RhapsodyUnitHandler) {
      return ((RhapsodyUnitHandler) obj).getName();
    } else
      return obj.toString();
  }

  /**
   * Builds the registry key by prefixing "rhp/", so "Class.gif" becomes "rhp/Class.gif"; JFace's
   * ImageRegistry returns null for a key that was never registered.
   */
  private Image getRHPImageKeyRegistry(String name) {
    return manager.getImageRegistry().get("rhp/" + name);
  }

}
