/*
 * Single-method hook that maps a value to a result, given the serialization context.
 */
package transform;

import serialization.SerializationContext;

public interface ValueTransform {

    Object transform(Object value, SerializationContext serializationContext);
}
