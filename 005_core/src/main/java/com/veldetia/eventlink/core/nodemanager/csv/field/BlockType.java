/*
 * A keyed node whose value is a mutable list of child fields or blocks, filled through add.
 */
package com.veldetia.eventlink.core.nodemanager.csv.field;

import java.util.ArrayList;
import java.util.List;

public class BlockType extends TypeBase<List<TypeBase<?>>>
{
	public BlockType(String key)
	{
		super.setKey(key);
		super.setValue(new ArrayList<TypeBase<?>>());
	}
	
	public void add(TypeBase<?> obj)
	{
		super.getValue().add(obj);	
	}
}
