/*
 * Log context naming a rule by its rule-set name and rule name, keyed in that order. toString
 * joins them as "set.rule", so "checks" and "unique" give "checks.unique".
 */
package com.dorlenex.mdw.log.context;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class RuleContext extends GenericEventContext {
	
	//keys
	public static final String KEY_RULESET_NAME = "RULESET_NAME";
	public static final String KEY_RULE_NAME = "RULE_NAME";

	//keys ordering
	protected static final List<String> keys = Arrays.asList(KEY_RULESET_NAME,KEY_RULE_NAME);

	public RuleContext(String ruleSetName, String ruleName) {
		super();
		key2value.put(KEY_RULESET_NAME, ruleSetName);
		key2value.put(KEY_RULE_NAME, ruleName);
	}

	@Override
	public Collection<String> getKeys() {
		return keys;
	}

	@Override
	public String toString() {
		return getValue(KEY_RULESET_NAME) + "." + getValue(KEY_RULE_NAME);
	}
	
	public  static RuleContext create(String ruleSetName, String ruleName) {
		return new RuleContext(ruleSetName, ruleName);
	}
}
