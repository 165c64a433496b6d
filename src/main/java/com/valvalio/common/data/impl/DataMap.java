/*
 * A HashMap row whose getString falls back to the default for a missing key or a null value.
 */
package com.valvalio.common.data.impl;

import com.valvalio.common.data.IData;

import java.util.HashMap;

public class DataMap extends HashMap<String, Object> implements IData
{
    public String getString(String name, String defaultValue)
    {
        Object value = get(name);
        return null == value ? defaultValue : value.toString();
    }
}
