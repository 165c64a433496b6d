/*
 * A plain ArrayList of rows, typed as an IDataset.
 */
package com.valvalio.common.data.impl;

import com.valvalio.common.data.IDataset;

import java.util.ArrayList;

public class DatasetList extends ArrayList<Object> implements IDataset
{
}
