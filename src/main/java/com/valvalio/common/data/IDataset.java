package com.valvalio.common.data;

import java.util.List;

/**
 * A list of rows.
 */
public interface IDataset extends List<Object>
{
}
