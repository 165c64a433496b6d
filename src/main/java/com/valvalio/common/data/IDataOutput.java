package com.valvalio.common.data;

/**
 * A reply: a head and a list of rows.
 */
public interface IDataOutput
{
    IData getHead();

    IDataset getData();
}
