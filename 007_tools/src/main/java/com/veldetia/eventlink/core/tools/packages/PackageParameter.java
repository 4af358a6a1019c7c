package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;
import com.veldetia.eventlink.core.common.packages.PackageElement;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.common.packages.ParameterFlags;

import java.util.Date;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PackageParameter implements MutableParameter, PackageElement
{

  private String        name;
  private String        value;
  private String        description;
  private String        userComment;
  /**
   * Single-letter code as produced by getValueType: N numeric, L list, P password, A any;
   * setValueType writes every letter other than N, L or P back to XML as any.
   */
  private char          valueType;
  /**
   * For N and A this is a "min,max" pair with "*" for an open end, for L the comma-joined list
   * entries; getValueType sets nothing for P.
   */
  private String        valueTypeAttrib;
  private String        valueCheckRegexp;
  private String        dependentOnParam;
  private String        dependentValues;
  private ParameterFlags parameterFlags;

  protected PackageParameter ( DBStruct param ) throws PackageException
  {
    name = param.getString ( "Parameter" );
    value = param.getString ( "Value" );
    description = param.getString ( "Description" );
    userComment = param.getString ( "UserComment" );
    // Only the first character of the stored ValueType string is kept.
    valueType = param.getString ( "ValueType" ).charAt(0);
    valueTypeAttrib = param.getString ( "ValueTypeAttrib" );
    valueCheckRegexp = param.getString ( "ValueCheckRegexp" );
    dependentOnParam = param.getString ( "DependentOnParam" );
    dependentValues = param.getString ( "DependentValues" );
    parameterFlags = new ParameterFlags ( param.getString ( "ParameterFlags" ) );
  }

  protected PackageParameter ( Element element )
  {
    name = element.getAttribute ( "name" );
    value = DomOperations.getValueOfElement ( "value", element );
    description = DomOperations.getValueOfElement ( "description", element );
    userComment = DomOperations.getValueOfElement ( "comment", element );

    Element valueTypeElement = DomOperations.getElement ( "value_type", element );
    if ( valueTypeElement != null )
    {
      Properties prop = getValueType ( valueTypeElement );
      valueType = prop.getProperty ( "ValueType" ).charAt ( 0 );
      valueTypeAttrib = prop.getProperty ( "ValueTypeAttrib" );
    }
    // check_regexp and dependency are optional, and a missing one leaves its fields null.
    Element e = DomOperations.getElement ( "check_regexp", element );
    if ( e != null )
      valueCheckRegexp = e.getAttribute ( "pattern" );

    e = DomOperations.getElement ( "dependency", element );
    if ( e != null )
    {
      dependentOnParam = e.getAttribute ( "parameter" );
      dependentValues = e.getAttribute ( "values" );
    }

    // The attributes child feeds ParameterFlags, which finaliseValue and isMutable both consult.
    parameterFlags = new ParameterFlags ( DomOperations.getElement ( "attributes", element ) );
  }

  public void finaliseValue()
  {
    // installation specific parameters have their value cleared
    if ( parameterFlags.isInstSpecific() )
    {
      value = "";
    }
  }

  /**
   * True for the same installation-specific parameters whose value finaliseValue blanks; setValue
   * itself does not check this flag.
   */
  public boolean isMutable()
  {
    return parameterFlags.isInstSpecific();
  }

  public void setValue ( String value )
  {
    this.value = value;
  }

  public String getValue()
  {
    return value;
  }

  public String getName()
  {
    return name;
  }

  public String getValueType()
  {
    return String.valueOf(valueType);
  }

  /**
   * Fixed type code for every parameter; PackageSetting and PackageSchedule return 300 instead.
   */
  public int getType()
  {
    return 100;
  }

  public Element toDoc ( Document document )
  {
    Element element = document.createElement ( "parameter" );
    element.setAttribute ( "name", name );
    DomOperations.setValueOfNewElement ( "value", value, element, document );
    DomOperations.setValueOfNewElement ( "description", description, element, document );
    // The check_regexp element is always added, with its pattern taken from valueCheckRegexp.
    Element e = document.createElement ( "check_regexp" );
    element.appendChild ( e );
    e.setAttribute ( "pattern", valueCheckRegexp );

    // dependency is written only when a dependent parameter name exists, matching the optional
    // read in the Element constructor.
    if ( dependentOnParam != null )
    {
      Element dep = document.createElement ( "dependency" );
      dep.setAttribute ( "parameter", dependentOnParam );
      dep.setAttribute ( "values", dependentValues );
      element.appendChild ( dep );
    }
    // Concatenating with "" turns the char code into a one-character String for the string
    // comparisons in setValueType.
    setValueType ( "" + valueType, valueTypeAttrib, element, document );
    if ( userComment != null )
      DomOperations.setValueOfNewElement ( "comment", userComment, element, document );
    element.appendChild ( parameterFlags.toDoc ( document ) );
    return element;
  }

  public DBStruct toDB()
  {
    DBStruct struct = new DBStruct();
    struct.setString ( "Parameter", name );
    struct.setString ( "Value", value );
    struct.setString ( "Description", description );
    struct.setString ( "UserComment", userComment );
    struct.setString ( "ValueType", valueType + "" );
    struct.setString ( "ValueTypeAttrib", valueTypeAttrib );
    struct.setString ( "ValueCheckRegexp", valueCheckRegexp );
    struct.setString ( "DependentOnParam", dependentOnParam );
    struct.setString ( "DependentValues", dependentValues );
    struct.setString ( "ParameterFlags", parameterFlags.toDB() );
    // UserName and ModificationTime record the JVM user.name property and the current time of
    // conversion; neither constructor reads them back.
    struct.setString ( "UserName", System.getProperty ( "user.name" ) );
    struct.setDate ( "ModificationTime", new Date() );
    return struct;
  }

  private void setValueType ( String type, String attrib, Element element, Document document )
  {
    Element valueType = document.createElement ( "value_type" );
    // Numeric limits become min_value and max_value attributes, e.g. attrib "1,100" gives numeric
    // min_value="1" max_value="100".
    if ( type.equals ( "N" ) )
    {
      Element numeric = document.createElement ( "numeric" );
      setRestriction ( numeric, attrib, "numeric" );
      valueType.appendChild ( numeric );
    }
    else if ( type.equals ( "L" ) )
    {
      Element list = document.createElement ( "list" );
      // Each comma-separated entry becomes its own element child, so "a,b,c" yields three element
      // children under list.
      String[] elements = attrib.split ( "," );
      for ( int i = 0; i < elements.length; i++ )
      {
        DomOperations.setValueOfNewElement ( "element", elements[i], list, document );
      }
      valueType.appendChild ( list );
    }
    else if ( type.equals ( "P" ) )
    {
      // A password type carries no attribute string, so the password element stays empty.
      Element password = document.createElement ( "password" );
      valueType.appendChild ( password );
    }
    else
    {
      Element any = document.createElement ( "any" );
      // Only a non-null attribute adds length limits; otherwise the empty any element means no
      // restriction.
      if ( attrib != null )
        setRestriction ( any, attrib, "any" );
      valueType.appendChild ( any );
    }
    element.appendChild ( valueType );
  }

  private void setRestriction ( Element e, String restriction, String type )
  {
    // Reads "min,max", where "*" on a side leaves that attribute off. Example: "*,20" on an any
    // element sets only max_length="20".
    String[] limits = restriction.split ( "," );
    String min;
    String max;
    // For any the limits apply to text length; for every other caller they apply to the numeric
    // value.
    if ( type.equals ( "any" ) )
    {
      min = "min_length";
      max = "max_length";
    }
    else
    {
      min = "min_value";
      max = "max_value";
    }
    if ( !limits[0].equals ( "*" ) )
      e.setAttribute ( min, limits[0] );
    if ( !limits[1].equals ( "*" ) )
      e.setAttribute ( max, limits[1] );
  }

  private Properties getValueType ( Element valueType )
  {
    Properties ret = new Properties();
    Element e = null;
    // Tries the children in the order numeric, any, list, password and uses the first one found.
    e = DomOperations.getElement ( "numeric", valueType );
    if ( e == null )
      e = DomOperations.getElement ( "any", valueType );
    if ( e == null )
      e = DomOperations.getElement ( "list", valueType );
    if ( e == null )
      e = DomOperations.getElement ( "password", valueType );
    // With no recognised child, null is returned instead of a Properties object.
    if ( e == null )
      return null;
    String type = e.getNodeName();
    if ( type.equals ( "any" ) )
    {
      ret.setProperty ( "ValueType", "A" );
      ret.setProperty ( "ValueTypeAttrib", getRestriction ( e, "any" ) );
    }
    else if ( type.equals ( "numeric" ) )
    {
      ret.setProperty ( "ValueType", "N" );
      ret.setProperty ( "ValueTypeAttrib", getRestriction ( e, "numeric" ) );
    }
    else if ( type.equals ( "list" ) )
    {
      ret.setProperty ( "ValueType", "L" );
      // Joins the text of every element descendant with commas, e.g. children x and y give "x,y";
      // the trailing comma added by the loop is deleted afterwards.
      NodeList elements = e.getElementsByTagName ( "element" );
      StringBuffer listOfElements = new StringBuffer();
      for ( int i = 0; i < elements.getLength(); i++ )
      {
        Element element = (Element) elements.item ( i );
        listOfElements.append ( DomOperations.getValue ( element ) );
        listOfElements.append ( "," );
      }
      listOfElements.deleteCharAt ( listOfElements.length() - 1 );
      ret.setProperty ( "ValueTypeAttrib", listOfElements.toString() );
    }
    else if ( type.equals ( "password" ) )
    {
      // No ValueTypeAttrib is set here, so the constructor's getProperty yields null for a
      // password type.
      ret.setProperty ( "ValueType", "P" );
    }
    return ret;
  }

  private String getRestriction ( Element restriction, String type )
  {
    StringBuffer ret = new StringBuffer();
    String min;
    String max;
    if ( type.equals ( "any" ) )
    {
      min = "min_length";
      max = "max_length";
    }
    else
    {
      min = "min_value";
      max = "max_value";
    }

    // getAttribute gives an empty string for a missing attribute, which becomes "*"; e.g.
    // min_length="3" with no max_length gives "3,*", the form setRestriction parses back.
    String minValue = restriction.getAttribute ( min );
    if ( minValue.length() == 0 )
    {
      ret.append ( "*" );
    }
    else
    {
      ret.append ( minValue );
    }

    ret.append ( "," );
    String maxValue = restriction.getAttribute ( max );

    if ( maxValue.length() == 0 )
    {
      ret.append ( "*" );
    }
    else
    {
      ret.append ( maxValue );
    }
    return ret.toString();
  }

  /**
   * Implementation of the PackageElement interface
   * 
   * @param obj
   *          Object to be compared to this object
   * @return True if PackageParameter implements the same parameter with same name
   */
  public boolean equals ( Object obj )
  {
    // Equality depends on the name alone; value, type and the other fields are ignored.
    if ( !( obj instanceof PackageParameter ) )
    {
      return false;
    }
    PackageParameter param = (PackageParameter) obj;
    if ( param.getName().equals ( name ) )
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
