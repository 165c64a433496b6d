package com.valvalio.common.data;

import java.util.Map;

/**
 * A row of named fields.
 */
public interface IData extends Map<String, Object>
{
    /** The value's string, or defaultValue where the value is absent or null. */
    String getString(String name, String defaultValue);
}
