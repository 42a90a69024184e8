/*
 * Singleton JSON null primitive: its content is the text null, reported as unquoted, and
 * serializer returns NullSerializer.INSTANCE.
 */
package json;

import serializers.ValueSerializer;

public final class JsonNull extends JsonPrimitive {

    public static final JsonNull INSTANCE = new JsonNull();
    private static final String nullText = "null";

    /**
     * Private, so INSTANCE is the only JsonNull that can exist.
     */
    private JsonNull() {
        super(null);
    }

    @Override
    public String getContent() {
        return nullText;
    }

    @Override
    public boolean isQuoted() {
        return false;
    }

    public final ValueSerializer serializer() {
        return NullSerializer.INSTANCE;
    }
}
