/*
 * Log context for a whole model, storing the model and a connector taken from its writer or else
 * its reader. toString joins the model description and the connector description as
 * "model@connector". Only the model key is listed in the key ordering.
 */
package com.dorlenex.mdw.log.context;

import com.dorlenex.mdw.core.model.Model;
import com.dorlenex.mdw.core.model.io.ConnectorDescriptor;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ModelContext extends GenericEventContext {
	
	//keys
	public static final String KEY_MODEL = "MODEL";
	public static final String KEY_CONNECTOR = "CONNECTOR";

	//keys ordering
	protected static final List<String> keys = Arrays.asList(KEY_MODEL);
	

	public ModelContext(Model model) {
		super();
		key2value.put(KEY_MODEL, model);
		// A null model stores no connector. A model without a writer stores its reader, which may
		// itself be null and then counts as absent for hasValue.
		if(model!=null) 
			if(model.getWriter()!=null)
				key2value.put(KEY_CONNECTOR, model.getWriter());
			else 
				key2value.put(KEY_CONNECTOR, model.getReader());
	}
	
	@Override
	public Collection<String> getKeys() {
		return keys;
	}
	
	@Override
	public String getSimpleName() {
		if(hasValue(KEY_MODEL))
			return getModel().getMetamodel().getName();
		else
			return super.getSimpleName();
	}
	
	@Override
	public String getValueDescription(String key) {
		if(KEY_CONNECTOR.equals(key)) {
			// A reader named "in" renders as " Reader:in", leading space included; with no
			// connector the text is "new" followed by the model's metamodel name.
			if(getConnector()!=null) 
				return (getConnector().isReader()?" Reader:":" Writer:") + getConnector().getName();
			else if(getModel()!=null)
				return "new " + getModel().getMetamodel().getName();
			else
				return "unknown connector";
		} else if(KEY_MODEL.equals(key) && hasValue(key)){
			Model model = getModel();
			String simpleDescription = model.getMetamodel().getName();
			// A metamodel "UML" read from "a.uml" gives "UML{a.uml}"; without a read URI it gives
			// just "UML".
			if(model.getReadURI()!=null)
				simpleDescription += "{"  + model.getReadURI()+"}";
			return simpleDescription;
		}
		return super.getValueDescription(key);
	}
	
	@Override
	public String toString() {
		return getValueDescription(KEY_MODEL) + (hasValue(KEY_CONNECTOR) ? "@"+getValueDescription(KEY_CONNECTOR) : "");
	}

	
	public static ModelContext create(Model model) {
		return new ModelContext(model);
	}

	protected Model getModel() {
		return (Model) key2value.get(KEY_MODEL);
	}
	
	protected ConnectorDescriptor getConnector() {
		return (ConnectorDescriptor) key2value.get(KEY_CONNECTOR);
	}
}
