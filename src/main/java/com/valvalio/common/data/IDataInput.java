package com.valvalio.common.data;

/**
 * A request: a head and one row of data.
 */
public interface IDataInput
{
    IData getHead();

    IData getData();
}
