package com.dorlenex.mdw.log.reporter.tree;

import com.dorlenex.mdw.log.EventStatus;
import com.dorlenex.mdw.log.context.ModelElementContext;

/**
 * A SubTreeGenerator for the Model and its namespaces. Take a Tree having ModelElementContext status and create as children a Tree for each
 * "namespace".
 */
public class ModelSubTreeGenerator extends SubTreeGenerator {

    private static final String SORT_NAME = "Elements qualified name";

    /**
     * Used as group name if the status have no namespace (ie the group include only element with no namespace).
     */
    public static final String NO_NAMESPACE = "Anonymous";

    public ModelSubTreeGenerator() {
        super();
    }

    /**
     * @param displayUnnamedGroup true to display a "unnamed" group node in the case elements which does not belong to a namespace are found
     */
    public ModelSubTreeGenerator(boolean displayUnnamedGroup) {
        super(displayUnnamedGroup);
    }

    @Override
    public boolean canGenerateSubTrees(Tree tree) {
        // The sub trees made by a split sit one level below this tree. The root has level -1, so
        // its children are level 0.
        int nextGroupLevel = tree.getGroupLevel() + 1;
        int nsLevel = getNamespaceLevel(nextGroupLevel);
        // True as soon as one model status fits the next level. Statuses with any other context
        // never cause a split.
        for (EventStatus status : tree.getContainedStatus()) {
            if (status.getContext() instanceof ModelElementContext) {
                // the root tree is always split by model
                if (nextGroupLevel == 0) {
                    return true;
                }
                if ( !status.getContext().hasValue("NAMESPACE") ) {
                    continue;
                }
                String[] namespaces = (String[]) status.getContext().getValue("NAMESPACE");

                // An element under namespaces {"A","B"} can split at group levels 1 and 2. At
                // level 3 nsLevel is 2 and the array is too short.
                if (namespaces.length > nsLevel) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected String getContent(String groupID, int groupLevel, EventStatus status) {
        return groupID;
    }

    @Override
    protected String getQualifiedName(String groupID, int groupLevel, EventStatus status) {
    	
    	if (status.getContext() instanceof ModelElementContext){

            // At level 0 the group ID is the connector, and statuses with no namespace get
            // NO_NAMESPACE, so the group ID itself is the qualified name.
            if (groupLevel == 0 || !status.getContext().hasValue("NAMESPACE")) {
                return groupID;
            }
            String[] namespaces = (String[]) status.getContext().getValue("NAMESPACE");
            int nsLevel = getNamespaceLevel(groupLevel);

            if (namespaces.length > nsLevel) {
                StringBuilder sb = new StringBuilder();
                // Joins namespaces 0..nsLevel with "::". For {"A","B","C"} at group level 2 this
                // gives "A::B".
                for ( int i=0; i<=nsLevel; i++) {
                	if (sb.length() > 0){
                		sb.append("::");
                	}
                	sb.append(namespaces[i]);
                }
                return sb.toString();
            }
        }
    	// Non-model statuses, and ones with too few namespaces for this level, get an empty
    	// qualified name.
    	return "";
    }
    
	@Override
	protected String getComment(String groupID, int groupLevel, EventStatus status) {
		return getQualifiedName(groupID, groupLevel, status);
	}

    @Override
    protected String getGroupID(EventStatus status, int groupLevel) {
        if (status.getContext() instanceof ModelElementContext) {
        	
            // level 0 : model (grouped by connector description)
            if (groupLevel == 0) {
            	return status.getContext().getValueDescription("CONNECTOR");
            }
            
            // Only reached for group level 1 and above.
            if ( !status.getContext().hasValue("NAMESPACE") ) {
                return NO_NAMESPACE;
            }
            
            String[] namespaces = (String[]) status.getContext().getValue("NAMESPACE");
            int nsLevel = getNamespaceLevel(groupLevel);

            if (namespaces.length > nsLevel) {
                return namespaces[nsLevel];
            }
        }
        // null makes generateSubTrees put the status in EMPTY_GROUP_NAME, or drop it when
        // displayUnnamedGroup is false.
        return null;
    }

    private int getNamespaceLevel(int groupLevel) {
        // the model has group level 0, so namespace index 0 matches group level 1
        return groupLevel - 1;
    }

    @Override
    public String getSortName() {
        return SORT_NAME;
    }

}
