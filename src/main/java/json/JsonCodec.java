/*
 * Combines element-level encoding and decoding with access to the JSON configuration and module.
 */
package json;

import encoding.ElementDecoder;
import encoding.ElementEncoder;

public interface JsonCodec extends ElementEncoder, ElementDecoder {
    JsonConfig getConfig();

    JsonModule getModule();
}
