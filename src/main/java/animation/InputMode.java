/*
 * Three input modes, with an entries lookup built from values().
 */
package animation;

import enums.EnumEntryFactory;
import enums.EnumLookup;

public enum InputMode {
   Default,
   UserInput,
   PreventUserInput;

   private static final EnumLookup entries = EnumEntryFactory.create(values());
}
