/*
 * Returns the boxed Java class for a type wrapper. It casts the argument to c_2 and takes its
 * class from a(), returns non-primitive classes unchanged, and maps each primitive name, void
 * included, to its wrapper class. For example, int.class becomes Integer.class.
 */
package app.reflect;

import m9.c_2;
import m9.h_2;
import r9.a_2;

public final class JavaObjectTypes  {
    public static final <T> Class<T> javaObjectType(a_2<T> type) {
        h_2.f(type, "$this$javaObjectType");
        Class javaClass = ((c_2) type).a();
        // A class that is already a reference type, such as Integer.class, is returned as is.
        if (!javaClass.isPrimitive()) {
            return javaClass;
        }
        // Map primitive types to their boxed counterparts
        String name = javaClass.getName();
        if (name != null) {
            // The hash only narrows the case, and equals confirms the name, so a colliding hash
            // falls to the default return and never to a wrong wrapper.
            switch (name.hashCode()) {
                case -1325958191:
                    if (name.equals("double")) {
                        return (Class) Double.class;
                    }
                    break;
                case 104431:
                    if (name.equals("int")) {
                        return (Class) Integer.class;
                    }
                    break;
                case 3039496:
                    if (name.equals("byte")) {
                        return (Class) Byte.class;
                    }
                    break;
                case 3052374:
                    if (name.equals("char")) {
                        return (Class) Character.class;
                    }
                    break;
                case 3327612:
                    if (name.equals("long")) {
                        return (Class) Long.class;
                    }
                    break;
                case 3625364:
                    if (name.equals("void")) {
                        return (Class) Void.class;
                    }
                    break;
                case 64711720:
                    if (name.equals("boolean")) {
                        return (Class) Boolean.class;
                    }
                    break;
                case 97526364:
                    if (name.equals("float")) {
                        return (Class) Float.class;
                    }
                    break;
                case 109413500:
                    if (name.equals("short")) {
                        return (Class) Short.class;
                    }
                    break;
            }
        }
        // Reached only when no case matches. The nine names above cover every Java primitive
        // class, void included.
        return javaClass;
    }
}
