/*
 * A String-valued TypeBase that the parser creates for F lines, holding one key and value.
 */
package com.veldetia.eventlink.core.nodemanager.csv.field;

public class FieldType extends TypeBase<String> 
{
}
