/*
 * Named container node whose value is a growable list of child type nodes, so nested blocks can be
 * built up.
 */
package com.veldetia.eventlink.record;

import java.util.ArrayList;
import java.util.List;

public class BlockType extends TypeBase<List<TypeBase<?>>> {
    
  /**
   * Sets an empty list up front so add never works on a null value.
   */
  public BlockType(String tag) {
    super.setKey(tag);
    super.setValue(new ArrayList<TypeBase<?>>());
  }
 
  public void add(TypeBase<?> param) {
    super.getValue().add(param);
  }

}
