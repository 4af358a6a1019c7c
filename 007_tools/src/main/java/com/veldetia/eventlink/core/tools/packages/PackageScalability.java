package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;
import com.veldetia.eventlink.core.common.packages.PackageElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PackageScalability implements PackageElement
{
  /**
   * Type codes stored in the Scalability column: N none, F free, S split.
   */
  protected static final String NONE   = "N";
  protected static final String FREE   = "F";
  protected static final String SPLIT  = "S";

  private String                type   = null;
  private List<String>                fields = new ArrayList<String>();
  private int                   numberOfProcesses = 0;

  
  protected PackageScalability ( DBStruct struct )
  {
    // Split reads both hash fields and the process count, free reads only the count, and none
    // reads neither.
    type = struct.getString ( "Scalability" );
    if ( type.equals ( SPLIT ) )
    {
      readFields ( struct.getString ( "ScalabilityHashFields" ) );
      numberOfProcesses = struct.getInt ( "NumberOfProcesses" );
    }
    else if ( type.equals ( FREE ) )
    {
      numberOfProcesses = struct.getInt ( "NumberOfProcesses" );
    }
  }

  protected PackageScalability ()
  {
    
  }
  
  protected void setType(String type)
  {
    this.type = type;
  }
  private void readFields ( String fieldsString )
  {
    // "f1,f2" adds two entries, appended after any fields already present.
    String parts[] = fieldsString.split ( "," );
    for ( int i = 0; i < parts.length; i++ )
    {
      fields.add(parts[i]);
    }
  }

  private String fieldsToDB()
  {
    StringBuffer value = new StringBuffer();
    for ( int i = 0; i < fields.size(); i++ )
    {
      value.append ( fields.get(i) );
      // A comma goes only between entries, so ["a","b"] gives "a,b" and an empty list gives "".
      if ( i != fields.size() - 1 )
        value.append ( "," );
    }
    return value.toString();

  }

  protected PackageScalability ( Element element )
  {
    String nop = null;
    Element e = null;
     // Checks none, free and split in that order and takes the first child found.
     e = DomOperations.getElement ( "none", element );
    if ( e == null )
      e = DomOperations.getElement ( "free", element );
    if ( e == null )
      e = DomOperations.getElement ( "split", element );

    String typeTmp = e.getNodeName();
    if ( typeTmp.equals ( "none" ) )
    {
      type = NONE;
    }
    else if ( typeTmp.equals ( "free" ) )
    {
      type = FREE;
      nop = e.getAttribute ( "number_of_processes" );
      // An empty or absent number_of_processes keeps the count at 0.
      if ( nop.length() != 0 )
        numberOfProcesses = new Integer ( nop );
    }
    else if ( typeTmp.equals ( "split" ) )
    {
      type = SPLIT;
      nop = e.getAttribute ( "number_of_processes" );
      if ( nop.length() != 0 )
        numberOfProcesses = new Integer ( nop );
      // Split fields come from the text of every element descendant, in document order.
      NodeList elements = e.getElementsByTagName ( "element" );
      for ( int i = 0; i < elements.getLength(); i++ )
      {
        Element listElement = (Element) elements.item ( i );
        fields.add(DomOperations.getValue ( listElement ));
      }
    }
  }

  public Element toDoc ( Document document )
  {
    Element element = document.createElement ( "scalability" );
    if ( type.equals( NONE ) )
    {
      Element e = document.createElement ( "none" );
      element.appendChild ( e );
    }
    else if ( type.equals ( FREE ) )
    {
      Element e = document.createElement ( "free" );
      element.appendChild ( e );
      if ( numberOfProcesses != 0 )
      {
        e.setAttribute ( "number_of_processes", "" + numberOfProcesses );
      }
    }
    else if ( type.equals ( SPLIT ) )
    {
      Element e = document.createElement ( "split" );
      element.appendChild ( e );
      if ( numberOfProcesses != 0 )
      {
        e.setAttribute ( "number_of_processes", "" + numberOfProcesses );
      }
      for ( int i = 0; i < fields.size(); i++ )
      {
        Element el = document.createElement ( "element" );
        e.appendChild ( el );
        DomOperations.setValue(el, fields.get(i), document);
      }
    }
    return element;
  }

  public DBStruct toDB()
  {
    DBStruct struct = new DBStruct();
    struct.setString ( "Scalability", type );
    struct.setString ( "ScalabilityHashFields", fieldsToDB());
    if ( numberOfProcesses == 0 )
      numberOfProcesses = 1;
    struct.setInt ( "NumberOfProcesses", numberOfProcesses );
    return struct;
  }
}
