/*
 * Holds a request's head and data as two DataMaps made per instance; callers fill them through the
 * getters, and toString prints both.
 */
package com.valvalio.common.data.impl;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataInput;

public class DataInput implements IDataInput
{
    private final IData head = new DataMap();
    private final IData data = new DataMap();

    public IData getHead()
    {
        return head;
    }

    public IData getData()
    {
        return data;
    }

    public String toString()
    {
        return "{head=" + head + ", data=" + data + "}";
    }
}
