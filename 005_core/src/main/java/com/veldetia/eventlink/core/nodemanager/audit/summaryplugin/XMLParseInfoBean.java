/*
 * A settable holder for one parse message. compareTo looks at occurenceNumber alone, so sorting a
 * list of them restores the order in which the messages were recorded, and two beans with the same
 * number compare as equal whatever their text.
 */
package com.veldetia.eventlink.core.nodemanager.audit.summaryplugin;

/**
 * One warning or error found while validating a rule set file. The natural order is the order of
 * occurrence.
 */
public class XMLParseInfoBean implements Comparable<XMLParseInfoBean>
{
    private String type;
    private int occurenceNumber;
    private int row;
    private int column;
    private String publicId;
    private String systemId;
    private String message;

    public int compareTo(XMLParseInfoBean other)
    {
        // Integer.compare cannot overflow the way subtracting the two numbers could, for example
        // Integer.MIN_VALUE minus 1.
        return Integer.compare(occurenceNumber, other.occurenceNumber);
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setOccurenceNumber(int occurenceNumber)
    {
        this.occurenceNumber = occurenceNumber;
    }

    public int getRow()
    {
        return row;
    }

    public void setRow(int row)
    {
        this.row = row;
    }

    public int getColumn()
    {
        return column;
    }

    public void setColumn(int column)
    {
        this.column = column;
    }

    public void setPublicId(String publicId)
    {
        this.publicId = publicId;
    }

    public void setSystemId(String systemId)
    {
        this.systemId = systemId;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
