/*
 * Log context for one model element, adding its EClass and a "::"-separated namespace to the model
 * context. getValue hands back the namespace already split into segments, computed once and
 * cached, while getNamespace reads the raw string. getSimpleName uses the cached split to show the
 * class with the last segment. Key order is EClass, namespace, then model.
 */
package com.dorlenex.mdw.log.context;

import com.dorlenex.mdw.core.model.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

public class ModelElementContext extends ModelContext {
	//keys
	public static final String NAMESPACE_SEPARATOR = "::";
	public static final String KEY_ECLASS = "ECLASS";
	public static final String KEY_NAMESPACE = "NAMESPACE";
	protected static final List<String> keys = new ArrayList<String>(Arrays.asList(KEY_ECLASS, KEY_NAMESPACE));
	
	//utils
	private String[] splitNamespace = null;
	
	static {
		keys.addAll(ModelContext.keys);
	}

	public ModelElementContext(Model model, EClass elementClass, String namespace) {
		super(model);
		key2value.put(KEY_ECLASS, elementClass);
		key2value.put(KEY_NAMESPACE, namespace);
	}
	
	@Override
	public Collection<String> getKeys() {
		return keys;
	}
	
	/**
	 * useful override to split the namespace only once for several usages
	 */
	@Override
	public Object getValue(String key){
		// For the namespace key, getValue and hasValue see a String array, not the stored string.
		if(KEY_NAMESPACE.equals(key))
			return getSplitNamespace();
		else 
			return super.getValue(key);
	}
	
	private String[] getSplitNamespace() {
		// Cached after the first split; a null namespace leaves the cache null.
		if(splitNamespace==null && getNamespace()!=null)
			splitNamespace = getNamespace().split(NAMESPACE_SEPARATOR);		
		return splitNamespace;
	}
	
	@Override
	public String getValueDescription(String key) {
		if(KEY_ECLASS.equals(key) && getEClass()!=null)
			return getEClass().getEPackage().getName() + "." + getEClass().getName();
		else if(KEY_NAMESPACE.equals(key) && getNamespace()!=null)
			return getNamespace();
		else 
			return super.getValueDescription(key);
	} 
	
	public static ModelElementContext create(Model model, EClass elementClass, String namespace) {
		return new ModelElementContext(model, elementClass, namespace);
	}

	@Override
	public String toString() {
		return "(" + super.toString() + ")" +  getNamespace();
	}

	@Override
	public String getSimpleName() {
		String[] elementPath = getSplitNamespace();
		if(elementPath==null)
			return super.getSimpleName();
		else
			return getValueDescription(KEY_ECLASS) + (elementPath.length>0 ? ":"+elementPath[elementPath.length-1] : "");
	}
	
	protected EClass getEClass() {
		return (EClass) key2value.get(KEY_ECLASS);
	}
	
	protected String getNamespace() {
		return (String) key2value.get(KEY_NAMESPACE);
	}
}
