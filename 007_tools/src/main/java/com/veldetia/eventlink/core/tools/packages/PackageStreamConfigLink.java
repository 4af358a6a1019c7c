package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;
import com.veldetia.eventlink.core.common.packages.PackageElement;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PackageStreamConfigLink implements PackageElement
{
  private String name;
  private int copyNumber;
  private String writingNodeName;
  private String direction;
  private boolean removeLink;
  private String type;

  protected PackageStreamConfigLink ( DBStruct link )
  {
    name = link.getString ( "LinkName" );
    writingNodeName = link.getString ( "WritingNodeName" );
    copyNumber = link.getInt ( "LinkCopyNumber" );
    direction = link.getString ( "Direction" );
    // The database flag is true only for "1"; any other value, including "0", reads as false.
    removeLink = link.getString ( "RemoveLink" ).equals ( "1" );
    type = link.getString ( "Type" );
  }

  protected PackageStreamConfigLink ( Element element )
  {
    name = element.getAttribute ( "name" );
    // copy_number must parse as an integer, otherwise NumberFormatException is thrown.
    copyNumber = new Integer ( element.getAttribute ( "copy_number" ) );
    writingNodeName = element.getAttribute ( "writing_node_name" );
    direction = DomOperations.getValueOfElement ( "direction", element );
    removeLink = DomOperations.getValueOfElement ( "remove_link", element ).equals ( "true" );
    type = DomOperations.getValueOfElement ( "type", element );
  }

  public String getKey()
  {
    // Example: name L1, copy 2 and node n1 give "L1|2|n1".
    return name + "|" + copyNumber + "|" + writingNodeName;
  }

  public String getDirection()
  {
    return direction;
  }

  public String getName()
  {
    return name;
  }

  public Element toDoc ( Document document )
  {
    Element element = document.createElement ( "link" );
    element.setAttribute ( "name", name );
    element.setAttribute ( "copy_number", "" + copyNumber );
    element.setAttribute ( "writing_node_name", writingNodeName );
    DomOperations.setValueOfNewElement ( "direction", direction, element, document );
    DomOperations.setValueOfNewElement ( "remove_link", "" + removeLink, element, document );
    DomOperations.setValueOfNewElement ( "type", type, element, document );
    return element;
  }

  public DBStruct toDB()
  {
    DBStruct struct = new DBStruct();
    struct.setString ( "LinkName", name );
    struct.setString ( "WritingNodeName", writingNodeName );
    struct.setInt ( "LinkCopyNumber", copyNumber );
    struct.setString ( "Direction", direction );
    // Converts back to the 1/0 form the DBStruct constructor expects; UserName and
    // ModificationTime record the JVM user.name property and the current time and are not read
    // back.
    struct.setString ( "RemoveLink", removeLink ? "1" : "0" );
    struct.setString ( "UserName", System.getProperty ( "user.name" ) );
    struct.setDate ( "ModificationTime", new Date() );
    struct.setString ( "Type", type );
    return struct;
  }

  /**
   * Implementation of the PackageElement interface
   * 
   * @param obj
   *          Object to be compared to this object
   * @return True if PackageStreamConfigLink implements the same link with same name, copy number and node name
   */
  public boolean equals ( Object obj )
  {
    if ( !( obj instanceof PackageStreamConfigLink ) )
    {
      return false;
    }
    PackageStreamConfigLink link = (PackageStreamConfigLink) obj;
    // Compares the same three fields that getKey joins.
    if ( link.name.equals ( name ) && link.copyNumber == copyNumber && link.writingNodeName.equals ( writingNodeName ) )
    {
      return true;
    }
    return false;
  }

  public String toString()
  {
    return "name: " + name + ", copy_number: " + copyNumber + ", writing_node_name: " + writingNodeName + ", type: " + type;
  }
}
