/*
 * A String-valued TypeBase that the parser creates for lines beginning with #.
 */
package com.veldetia.eventlink.core.nodemanager.csv.field;

public class ControlType extends TypeBase<String> 
{
}
