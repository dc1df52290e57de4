package com.talverix.b7core.data;

import com.talverix.b7core.json.JsonObject;

/**
 * A JsonObject used as a plain key/value record.
 */
public class DataMap extends JsonObject {
}
