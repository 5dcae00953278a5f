/*
 * Extends the model-element log context with one structural feature, so a context reads as the
 * element description followed by "." and the feature name. The feature is stored in the inherited
 * key2value map and read back through getFeature. The static block appends the parent key list
 * after the feature key, so the key ordering starts with the feature.
 */
package com.dorlenex.mdw.log.context;

import com.dorlenex.mdw.core.model.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

public class FeaturedElementContext extends ModelElementContext {

	public static final String KEY_FEATURE = "feature";

	protected static final List<String> keys = new ArrayList<String>(Arrays.asList(KEY_FEATURE));
	

	static {
		keys.addAll(ModelElementContext.keys);
	}

	public FeaturedElementContext(Model model, EClass elementClass, EStructuralFeature feature, String namespace) {
		super(model, elementClass, namespace);
		key2value.put(KEY_FEATURE, feature);
	}

	@Override
	public Collection<String> getKeys() {
		return keys;
	}

	@Override
	public String getValueDescription(String key) {
		// With no feature stored, the description for this key falls back to the parent's.
		if (KEY_FEATURE.equals(key) && hasValue(key))
			return getFeature().getName();
		else
			return super.getValueDescription(key);
	}

	public static FeaturedElementContext create(Model model, EClass elementClass, EStructuralFeature feature, String namespace) {
		return new FeaturedElementContext(model, elementClass, feature, namespace);
	}

	@Override
	public String toString() {
		return super.toString() + "." + getValueDescription(KEY_FEATURE);
	}

	@Override
	public String getSimpleName() {
		return super.getSimpleName() + "." + getValueDescription(KEY_FEATURE);
	}

	protected EStructuralFeature getFeature() {
		return (EStructuralFeature) key2value.get(KEY_FEATURE);
	}
}
