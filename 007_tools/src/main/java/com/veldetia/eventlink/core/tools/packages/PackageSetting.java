package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.packages.PackageElement;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class for holding one setting of System Setting Table
 */
public class PackageSetting implements MutableParameter, PackageElement
{
  /**
   * Name, user, time and value as stored in the setting table.
   */
  protected String name;
  protected String userName;
  protected Date   modificationTime;
  protected String value;

  /**
   * Basic package settings constructor
   * @param struct DBstruct to be read
   */
  public PackageSetting ( DBStruct struct )
  {
    name = struct.getString ( "Name" );
    userName = struct.getString ( "UserName" );
    modificationTime = struct.getDate ( "ModificationTime" );
    value = struct.getString ( "Value" );
  }
  
  /**
   * Basic package settings constructor for subclass(es).
   */
  public PackageSetting()
  {
    
  }

  /**
   * Alternative PackageSetting constructor for creating a new PackageSetting object from DomElement.
   * Note that the create time and modification user fields are set to null
   * 
   * @param element Element object to generate settings
   */
  public PackageSetting ( Element element )
  {

  }

  /**
   * Method to find out if the value of the setting is mutable. Currently allways true
   * @return true if value is mutable
   */
  public boolean isMutable()
  {
    return true;
  }

  /**
   * Ignored; the setting value is not changed by this class
   * @param value New value for setting
   */
  public void setValue ( String value )
  {
  }

  /**
   * Method to get the setting value
   * @return value
   */
  public String getValue()
  {
    return value;
  }

  /**
   * Method to get the name of the setting
   * @return Name of setting used in setting table
   */
  public String getName()
  {
    // Returns the stored name.
    return name;
  }

  /**
   * Method to get the setting type.
   * @return Type of package element. From interface PackageElement
   */
  public int getType()
  {
    return 300;
  }

  /**
   * Method to create DBStruct out of PackageSetting
   * @return DBStruct that contains PackageSetting info
   */
  public DBStruct toDB()
  {
    DBStruct struct = new DBStruct();
    struct.setString ( "Name", name );
    struct.setString ( "Value", value );
    // The stored user and time are replaced by the current OS user and time.
    struct.setString ( "UserName", System.getProperty ( "user.name" ) );
    struct.setDate ( "ModificationTime", new Date() );
    return struct;
  }

  /**
   * Method to create an element out of properties
   * 
   * @param document Document under which new element will be created.
   * @return null
   */
  public Element toDoc ( Document document )
  {
    // Returns null; callers must check for it or use a subclass that has an XML form.
    return null;
  }
}
