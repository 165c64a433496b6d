package com.valvalio.service.server.hessian.wade3tran;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.DatasetList;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts WADE3.0 JSON text to maps, maps to IData, and rows back to WADE3.0 JSON text.
 */
public class Wade3DataTran
{
    /** Parses a JSON object; nested arrays become Lists and nested objects Maps. */
    public static Map strToMap(String str)
    {
        return new JSONObject(str).toMap();
    }

    /** The same fields in a DataMap; nested lists become DatasetLists and nested maps DataMaps. */
    public static IData wade3To4DataMap(Map map)
    {
        IData data = new DataMap();
        for (Object key : map.keySet())
        {
            data.put(String.valueOf(key), toData(map.get(key)));
        }
        return data;
    }

    private static Object toData(Object value)
    {
        if (value instanceof Map)
        {
            return wade3To4DataMap((Map) value);
        }
        if (value instanceof List)
        {
            List list = new DatasetList();
            for (Object item : (List) value)
            {
                list.add(toData(item));
            }
            return list;
        }
        return value;
    }

    public static String toWadeString(List rows)
    {
        return toWadeString(rows, false);
    }

    /**
     * The rows as a JSON array of objects, null values left out. Nested true writes lists and maps
     * as nested arrays and objects; false writes each value as its string.
     */
    public static String toWadeString(List rows, boolean nested)
    {
        JSONArray array = new JSONArray();
        for (Object row : rows)
        {
            Map map = (Map) row;
            JSONObject object = new JSONObject();
            for (Object key : map.keySet())
            {
                Object value = map.get(key);
                if (null != value)
                {
                    object.put(String.valueOf(key), nested ? JSONObject.wrap(value) : value.toString());
                }
            }
            array.put(object);
        }
        return array.toString();
    }
}
