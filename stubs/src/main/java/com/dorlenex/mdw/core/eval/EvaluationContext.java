/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.eval;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.mdw.core.OperationCanceledException;
import com.dorlenex.mdw.core.eval.project.Project;
import com.dorlenex.mdw.core.util.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs rules: a ruleset is the class of that exact name, built with this context followed by the
 * ruleset arguments; a rule is its public method of that name taking the rule arguments.
 */
public class EvaluationContext {

   private final Project project;
   private final Logger logger;
   private final Map<String, Object> properties = new HashMap<String, Object>();

   EvaluationContext(Project project, Logger logger) {
      this.project = project;
      this.logger = logger;
   }

   public Logger getLogger() {
      return logger;
   }

   public void setProperty(String key, Object value) {
      properties.put(key, value);
   }

   public Object evaluateRule(String rulesetName, List<Object> rulesetArguments, String ruleName, List<Object> ruleArguments) throws CoreException {
      try {
         Class<?> rulesetClass = Class.forName(rulesetName, true, project.getClassLoader());
         Object ruleset = null;
         for (Constructor<?> constructor : rulesetClass.getConstructors()) {
            if (constructor.getParameterCount() == rulesetArguments.size() + 1) {
               Object[] arguments = new Object[constructor.getParameterCount()];
               arguments[0] = this;
               for (int i = 1; i < arguments.length; i++) {
                  arguments[i] = rulesetArguments.get(i - 1);
               }
               ruleset = constructor.newInstance(arguments);
            }
         }
         for (Method rule : rulesetClass.getMethods()) {
            if (ruleset != null && rule.getName().equals(ruleName) && rule.getParameterCount() == ruleArguments.size()) {
               return rule.invoke(ruleset, ruleArguments.toArray());
            }
         }
         throw new EvaluationException("No rule " + ruleName + " with " + ruleArguments.size() + " arguments in ruleset " + rulesetName, null);
      } catch (InvocationTargetException e) {
         if (e.getCause() instanceof OperationCanceledException) {
            throw (OperationCanceledException) e.getCause();
         }
         throw new EvaluationException("Rule " + ruleName + " of " + rulesetName + " failed: " + e.getCause(), e.getCause());
      } catch (ReflectiveOperationException e) {
         throw new EvaluationException("Cannot run ruleset " + rulesetName + ": " + e, e);
      }
   }
}
