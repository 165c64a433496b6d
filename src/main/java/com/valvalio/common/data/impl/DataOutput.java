/*
 * Holds a reply's head as a DataMap and its rows as a DatasetList, both made per instance and
 * filled through the getters.
 */
package com.valvalio.common.data.impl;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataOutput;
import com.valvalio.common.data.IDataset;

public class DataOutput implements IDataOutput
{
    private final IData head = new DataMap();
    private final IDataset data = new DatasetList();

    public IData getHead()
    {
        return head;
    }

    public IDataset getData()
    {
        return data;
    }
}
