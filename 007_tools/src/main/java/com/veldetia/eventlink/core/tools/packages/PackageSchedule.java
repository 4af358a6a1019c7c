package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.packages.PackageException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PackageSchedule extends PackageSetting
{
  protected String      months;
  protected String      daysOfMonth;
  protected String      daysOfWeek;
  protected String      hours;
  protected String      minutes;
  protected int         retryAttempts;
  protected int         waitTime;
  protected final static String    SCHEDULE = "Schedule";

  /**
   * Class extended from package element for holding one setting of System Setting Table
   * @param struct DBstruct to be read for package settings
   * @throws PackageException
   */
  public PackageSchedule ( DBStruct struct ) throws PackageException
  {
    super ( struct );
    // Parses the inherited row value into the separate fields; a value with fewer than seven parts
    // leaves them null and 0.
    buildParams();
  }
  
  public void setValue ( String value )
  {
    this.value = value;
  }
  
  /**
   * Alternative PackageSetting constructor for creating a new PackageSetting object from DomElement.
   * Note that the create time and modification user fields are set to null
   * 
   * @param element Element object to generate settings
   * @throws PackageException
   */
  public PackageSchedule ( Element element ) throws PackageException
  {
    // Each part is validated right after it is read, so the first invalid part ends construction
    // with a PackageException before buildValue runs.
    months = DomOperations.getValueOfElement ( "months", element );
    validatePart ( months, 1, 12 );
    daysOfMonth = DomOperations.getValueOfElement ( "days_of_month", element );
    validatePart ( daysOfMonth, 1, 31 );
    daysOfWeek = DomOperations.getValueOfElement ( "days_of_week", element );
    validatePart ( daysOfWeek, 0, 6 );
    hours = DomOperations.getValueOfElement ( "hours", element );
    validatePart ( hours, 0, 23 );
    minutes = DomOperations.getValueOfElement ( "minutes", element );
    validatePart ( minutes, 0, 59 );
    // A non-numeric retry_attempts or wait_time throws NumberFormatException rather than
    // PackageException.
    retryAttempts = new Integer ( DomOperations.getValueOfElement ( "retry_attempts", element ) );
    waitTime = new Integer ( DomOperations.getValueOfElement ( "wait_time", element ) );
    buildValue();
  }
  
  
  public String getValue()
  {
    return value;
  }

  public String getName()
  {
    return name;
  }

  public int getType()
  {
    return 300;
  }
  
  private void buildParams() throws PackageException
  {
    String parts[] = value.split ( "\\s+" );
    // Parts past the seventh are ignored. Example: "0 6 * * 1-5 3 60" gives minutes 0, hours 6,
    // any day and month, weekdays 1 to 5, 3 retries and wait time 60.
    if ( parts.length >= 7 )
    {
      validatePart ( parts[0], 0 , 59 );
      validatePart ( parts[1], 0 , 23 );
      validatePart ( parts[2], 1 , 31 );
      validatePart ( parts[3], 1 , 12 );
      validatePart ( parts[4], 0 , 6 );
      // Every part is checked before any field is assigned, so a failed check leaves all fields
      // unset.
      months = parts[3];
      daysOfMonth = parts[2];
      daysOfWeek = parts[4];
      hours = parts[1];
      minutes = parts[0];
      retryAttempts = Integer.parseInt ( parts[5] );
      waitTime = Integer.parseInt ( parts[6] );
    }
  }
  
  private void buildValue()
  {
    StringBuffer valueBuffer = new StringBuffer();
    valueBuffer.append ( minutes + " " );
    valueBuffer.append ( hours + " " );
    valueBuffer.append ( daysOfMonth + " " );
    valueBuffer.append ( months + " " );
    valueBuffer.append ( daysOfWeek + " ");
    valueBuffer.append ( retryAttempts + " " );
    valueBuffer.append ( waitTime  );
    value = valueBuffer.toString();
    // The name is set here because the Element constructor reads none.
    name = SCHEDULE;
  }

  private void validatePart ( String part, int min, int max ) throws PackageException
  {
    if ( part.equals ( "*" ) )
      return;
    String divideParts[] = part.split ( "," );
    for ( int i = 0; i < divideParts.length; i++ )
    {
      try
      {
        int partToCheck = Integer.parseInt ( divideParts[i] );
        if ( partToCheck < min || partToCheck > max )
        {
          // This is not a NumberFormatException, so it leaves the method directly instead of
          // reaching the range branch below.
          throw new PackageException(new ELMessage("SYSTEMTOOLS60003",divideParts[i]));
        }
      }
      catch ( NumberFormatException e )
      {
        try
        {
          // Reached when the item is not a plain integer; each end of the range must lie within
          // min..max.
          String newParts[] = divideParts[i].split ( "-" );
          if ( Integer.parseInt ( newParts[0] ) < min || Integer.parseInt ( newParts[0] ) > max )
          {
            throw new PackageException(new ELMessage("SYSTEMTOOLS60003",newParts[0]));
          }
          if ( Integer.parseInt ( newParts[1] ) < min || Integer.parseInt ( newParts[1] ) > max )
          {
            throw new PackageException(new ELMessage("SYSTEMTOOLS60003",newParts[1]));
          }
        }
        catch ( NumberFormatException e1 )
        {
          // Range ends that do not parse as integers get the parse-error message code instead of
          // the range one.
          throw new PackageException(new ELMessage("SYSTEMTOOLS60002",e1.toString()));
        }
      }
    }
  }
  
  /**
   * Method to create an element out of properties
   * 
   * @param document Document under which new element will be created.
   * @return generated element
   */
  public Element toDoc ( Document document )
  {
    Element element = document.createElement ( "schedule" );
    DomOperations.setValueOfNewElement ( "months", months, element, document );
    DomOperations.setValueOfNewElement ( "days_of_month", daysOfMonth, element, document );
    DomOperations.setValueOfNewElement ( "days_of_week", daysOfWeek, element, document );
    DomOperations.setValueOfNewElement ( "hours", hours, element, document );
    DomOperations.setValueOfNewElement ( "minutes", minutes, element, document );
    DomOperations.setValueOfNewElement ( "retry_attempts", "" + retryAttempts, element, document );
    DomOperations.setValueOfNewElement ( "wait_time", "" + waitTime, element, document );
    return element;
  }
}
