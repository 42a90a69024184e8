/*
 * Names three serialization modes; byName holds their entries as a Kotlin EnumEntries list.
 */
package json;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SerializationMode {
    NONE,
    ALL_JSON_OBJECTS,
    POLYMORPHIC;

    private static final EnumEntries byName = EnumEntriesKt.enumEntries(values());
}
