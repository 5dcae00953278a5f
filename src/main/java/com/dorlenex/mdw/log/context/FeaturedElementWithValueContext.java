/*
 * Adds a textual value to the featured-element log context, so it reads as the feature description
 * followed by "=" and the value; for value "Foo" a context ending in ".name" ends in ".name=Foo".
 * The value key comes first in the key order, ahead of the feature, class, namespace and model
 * keys appended in the static block.
 */
package com.dorlenex.mdw.log.context;

import com.dorlenex.mdw.core.model.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

public class FeaturedElementWithValueContext extends FeaturedElementContext {

	public static final String KEY_VALUE = "value";

	protected static final List<String> keys =new ArrayList<String>(Arrays.asList(KEY_VALUE));
	

	static {
		keys.addAll(FeaturedElementContext.keys);
	}

	public FeaturedElementWithValueContext(Model model, EClass elementClass, EStructuralFeature feature, String namespace, String value) {
		super(model, elementClass, feature, namespace);
		key2value.put(KEY_VALUE, value);
	}

	@Override
	public Collection<String> getKeys() {
		return keys;
	}

	public static FeaturedElementWithValueContext create(Model model, EClass elementClass, EStructuralFeature feature, String namespace, String value) {
		return new FeaturedElementWithValueContext(model, elementClass, feature, namespace, value);
	}

	@Override
	public String toString() {
		return super.toString() + "=" + getValueDescription(KEY_VALUE);
	}

	@Override
	public String getSimpleName() {
		return super.getSimpleName() + "=" + getValueDescription(KEY_VALUE);
	}
}
