/*
 * Joins structure-level encoding and decoding, and exposes the JSON configuration in use.
 */
package json;

import encoding.StructDecoder;
import encoding.StructEncoder;

public interface JsonEncoder extends StructEncoder, StructDecoder {
    JsonConfig getConfig();
}
