package com.talverix.b7core.data;

import com.talverix.b7core.json.JsonArray;

/**
 * A JsonArray used as a plain value list.
 */
public class DataArray extends JsonArray {
}
