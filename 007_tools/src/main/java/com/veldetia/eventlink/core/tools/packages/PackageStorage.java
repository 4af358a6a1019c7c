package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;
import com.veldetia.eventlink.core.common.packages.PackageElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Storage entry of a package, identified by its name.
 */
public class PackageStorage implements PackageElement
{
  private String name;
  private String description;

  protected PackageStorage ( DBStruct storage )
  {
    name = storage.getString ( "StorageName" );
    description = storage.getString ( "Description" );
  }

  protected PackageStorage ( Element element )
  {
    // A missing name attribute gives an empty string, not null.
    name = element.getAttribute ( "name" );
    description = DomOperations.getValueOfElement ( "description", element );
  }

  /**
   * Creates DOM Element from Storage objects.
   * 
   * @param document
   *          The document for the created element. From PackageElement interface.
   * @return generated element
   */
  public Element toDoc ( Document document )
  {
    Element element = document.createElement ( "storage" );
    element.setAttribute ( "name", name );
    DomOperations.setValueOfNewElement ( "description", description, element, document );
    return element;
  }

  /**
   * Converts properties to DBStruct
   * 
   * @return DBStruct that contains Storage the properties. From PackageElement interface.
   */
  public DBStruct toDB()
  {
    DBStruct struct = new DBStruct();
    struct.setString ( "StorageName", name );
    struct.setString ( "Description", description );
    return struct;
  }

  /**
   * Implementation of the PackageElement interface
   * 
   * @param obj
   *          Object to be compared to this object
   * @return True if PackageStorage implements the same storage with same name
   */
  public boolean equals ( Object obj )
  {
    // Storages are equal when their names match; the description is ignored and hashCode is not
    // overridden to match.
    if ( !( obj instanceof PackageStorage ) )
    {
      return false;
    }
    PackageStorage storage = (PackageStorage) obj;
    // A storage with a null name throws a NullPointerException here.
    if ( storage.name.equals ( name ) )
    {
      return true;
    }
    return false;
  }

  public String toString()
  {
    return "name: " + name;
  }
}
