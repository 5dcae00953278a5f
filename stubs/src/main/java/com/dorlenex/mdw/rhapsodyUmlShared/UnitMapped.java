/* Stand-in for the engine's shared Rhapsody/UML ruleset code: the event the two stand-in rulesets log. */
package com.dorlenex.mdw.rhapsodyUmlShared;

import com.dorlenex.mdw.core.model.MDWObject;
import com.dorlenex.mdw.core.model.Model;
import com.dorlenex.mdw.core.util.log.Logger;
import com.dorlenex.mdw.log.EventCode;
import com.dorlenex.mdw.log.EventKind;
import com.dorlenex.mdw.log.EventSeverity;
import com.dorlenex.mdw.log.EventStatus;
import com.dorlenex.mdw.log.context.ModelElementContext;

/** The INFO event a ruleset logs for each unit it maps, in the model tree of the log. */
public class UnitMapped implements EventCode {

   public static final UnitMapped INSTANCE = new UnitMapped();

   public static void log(Logger logger, Model model, MDWObject unit, String namespace) {
      logger.info(new EventStatus(INSTANCE, EventSeverity.INFO, null, ModelElementContext.create(model, unit.eClass(), namespace)));
   }

   public int getCode() {
      return 1;
   }

   public String getName() {
      return "UNIT_MAPPED";
   }

   public String getDescription() {
      return "Unit mapped";
   }

   public EventKind getKind() {
      return EventKind.MAPPING;
   }
}
