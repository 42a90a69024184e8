/*
 * Declares a descriptor with indexed access to names, bounds, nested descriptors and optionality,
 * plus lookup by name, flags and annotations. DefaultMembers supplies fallback bodies that take
 * the descriptor as an explicit argument: not inline, not vararg, and an empty annotation list.
 */
package app.metadata;

import java.util.List;

import util.Lists;

public interface ParameterDescriptor {
    List getAnnotations();

    DescriptorType getType();

    List getBoundsAt(int pIndex);

    ParameterDescriptor getNestedAt(int pIndex);

    String getNameAt(int pIndex);

    int getFlags();

    int indexOf(String pName);

    String getName();

    boolean isOptionalAt(int pIndex);

    boolean isInline();

    boolean isVararg();

    abstract class DefaultMembers {
        public static boolean defaultIsInline(ParameterDescriptor _this) {
            return false;
        }

        public static boolean defaultIsVararg(ParameterDescriptor _this) {
            return false;
        }

        public static List defaultAnnotations(ParameterDescriptor _this) {
            return Lists.emptyList();
        }
    }
}
