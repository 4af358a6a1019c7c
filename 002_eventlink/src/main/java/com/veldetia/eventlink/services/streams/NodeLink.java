/*
 * Maps a link record as a JPA embeddable component. Its columns hold a link name, the writing
 * node's numeric id, a copy number, a direction code, a modification time, a removal flag, a user
 * name and an optional type code. Two nested enums translate link types and directions to and from
 * single-character database and XML codes. The accessors convert on each read and write, so the
 * stored fields stay raw chars and longs. Equality and hashing use the name, writing node, copy
 * number, direction, removal flag and type, but not the user name or modification time.
 */
package com.veldetia.eventlink.services.streams;

import com.veldetia.eventlink.common.DbConstants;
import com.veldetia.eventlink.id.NodeId;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Embeddable
public class NodeLink implements Serializable
{
    /**
     * Link type stored as 'F' for FILE and 'M' for MEMORY. A missing value reads back as FILE.
     */
    public static enum LinkType
    {
        MEMORY, FILE;

        public char toDbValue()
        {
            return this == FILE ? 'F' : 'M';
        }

        /**
         * Null maps to FILE. Any character other than 'F' or 'M', including lower case, throws
         * IllegalArgumentException.
         */
        public static LinkType fromDbValue(Character value)
        {
            if (value == null)
            {
                return FILE;
            }
            switch (value)
            {
                case 'F':
                    return FILE;
                case 'M':
                    return MEMORY;
                default:
                    throw new IllegalArgumentException(
                        String.format("'%s' is not a valid link type identifier. Expected ['F','M']", value));
            }
        }

        public String toXmlValue()
        {
            return String.valueOf(toDbValue());
        }

        /**
         * A null or empty string maps to FILE, and a single character goes through fromDbValue, so
         * "M" gives MEMORY. A longer string such as "MM" throws.
         */
        public static LinkType fromXmlValue(String value)
        {
            if (value == null || value.isEmpty())
            {
                return LinkType.fromDbValue(null);
            }
            else if (value.length() == 1)
            {
                return LinkType.fromDbValue(value.charAt(0));
            }
            else
            {
                throw new IllegalArgumentException(
                    String.format("'%s' is not a valid link type identifier. Expected ['F','M']", value));
            }
        }
    }
    
    /**
     * Direction codes 'I', 'O' and 'L' stand for IN, OUT and LOOP. fromDbValue and toDbValue are
     * inverses for these three.
     */
    public static enum LinkDirection{
        IN, OUT, LOOP;
        
        public static LinkDirection fromDbValue(char c)
        {
            switch(c)
            {
                case 'I':
                    return IN;
                case 'O':
                    return OUT;
                case 'L':
                    return LOOP;
                default:
                    throw new IllegalArgumentException(String.format("'%s' is not a valid value for link direction. Expected [I,O,L]", c));
            }
        }
        
        public char toDbValue()
        {
            switch(this)
            {
                case OUT:
                    return 'O';
                case IN:
                    return 'I';
                case LOOP:
                    return 'L';
                default:
                    throw new IllegalArgumentException(String.format("'%s' is unknown.", this));
            }
        }

        public String toXmlValue()
        {
            return String.valueOf(toDbValue());
        }
    }

    private static final long serialVersionUID = 1L;

    @Column(name = "LINKNAME", nullable = false, length = 20)
    private String linkName;

    /**
     * Held as a raw long. The NodeId wrapper is rebuilt on each read and unwrapped on each write,
     * so passing a null NodeId to a constructor or setter throws NullPointerException.
     */
    @Column(name = "WRITINGNODEID", nullable = false)
    private long writingNodeId;

    @Column(name = "LINKCOPYNUMBER", nullable = false, precision = 3)
    private int linkCopyNumber = 0;

    /**
     * Starts as the char zero, which matches no direction code. getDirection, isInputLink and
     * isOutputLink therefore throw until setDirection has been called.
     */
    @Column(name = "DIRECTION", nullable = false)
    private char direction;

    /**
     * Defaults to the moment the object is created.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "MODIFICATIONTIME", nullable = false)
    private Date modificationTime = new Date();

    /**
     * Removal flag stored as a character. isRemoved treats only '1' as removed.
     */
    @Column(name = "REMOVELINK", nullable = false)
    private char removeLink = '0';

    @Column(name = "USERNAME", nullable = false, length = 30)
    private String username;

    /**
     * Boxed so that an absent type can be stored as null; getType shows how null is read back.
     */
    @Column(name = "TYPE")
    private Character type;
    
    public NodeLink()
    {
    }
    
    public NodeLink(String linkName, NodeId writingNodeId)
    {
        this.linkName = linkName;
        this.writingNodeId = writingNodeId.getValue();
    }
    
    public NodeLink(String linkName, NodeId writingNodeId, String username)
    {
        this(linkName, writingNodeId);
        this.username = username;
    }
    
    public String getLinkName()
    {
        return linkName;
    }

    public void setLinkName(String linkname)
    {
        this.linkName = linkname;
    }

    /**
     * Returns a new NodeId on each call, so two calls give distinct objects holding the same
     * value.
     */
    public NodeId getWritingNodeId()
    {
        return new NodeId(this.writingNodeId);
    }

    public void setWritingNodeId(NodeId writingnodeid)
    {
        this.writingNodeId = writingnodeid.getValue();
    }

    public int getLinkCopyNumber()
    {
        return linkCopyNumber;
    }

    public void setLinkCopyNumber(int linkcopynumber)
    {
        this.linkCopyNumber = linkcopynumber;
    }

    public LinkDirection getDirection()
    {
        return LinkDirection.fromDbValue(this.direction);
    }

    public void setDirection(LinkDirection direction)
    {
        this.direction = direction.toDbValue();
    }
    
    /**
     * LOOP counts as input just like IN, but isOutputLink accepts only OUT. By these checks a loop
     * link is input-only.
     */
    public boolean isInputLink(){
        LinkDirection dir = getDirection();
        return LinkDirection.IN.equals(dir) || LinkDirection.LOOP.equals(dir);
    }

    public boolean isOutputLink()
    {
        LinkDirection dir = getDirection();
        return LinkDirection.OUT.equals(dir);
    }

    public Date getModificationTime()
    {
        return modificationTime;
    }

    public void setModificationTime(Date modificationtime)
    {
        this.modificationTime = modificationtime;
    }

    public boolean isRemoved()
    {
        return this.removeLink == '1';
    }

    public void setRemoved(boolean removed)
    {
        this.removeLink = DbConstants.toBoolChar(removed);
    }

    /**
     * A null type reads back as null for a removed link, but as FILE otherwise, through
     * fromDbValue(null).
     */
    public LinkType getType()
    {
        if (type == null && this.isRemoved())
        {
            return null;
        }
        return LinkType.fromDbValue(this.type);
    }

    public void setType(LinkType type)
    {
        // Null is stored as a null column value instead of a code.
        this.type = type != null ? type.toDbValue() : null;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + direction;
        result = prime * result + linkCopyNumber;
        result = prime * result + ((linkName == null) ? 0 : linkName.hashCode());
        result = prime * result + removeLink;
        result = prime * result + ((type == null) ? 0 : type.charValue());
        // Folds the 64-bit id into an int by XOR of its high and low halves. For example, id 1
        // gives 1, and id 2^32 also gives 1.
        result = prime * result + (int) (writingNodeId ^ (writingNodeId >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a NodeLink.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        NodeLink other = (NodeLink)obj;
        if (direction != other.direction)
        {
            return false;
        }
        if (linkCopyNumber != other.linkCopyNumber)
        {
            return false;
        }
        if (linkName == null)
        {
            if (other.linkName != null)
            {
                return false;
            }
        }
        else if (!linkName.equals(other.linkName))
        {
            return false;
        }
        if (removeLink != other.removeLink)
        {
            return false;
        }
        if (type != other.type)
        {
            return false;
        }
        if (writingNodeId != other.writingNodeId)
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // Prints direction, removal flag and type as their raw stored characters, not as enum
        // names.
        return "NodeLink [direction=" + direction + ", linkName=" + linkName + ", writingNodeId=" + writingNodeId
               + ", type=" + type + ", linkCopyNumber=" + linkCopyNumber + ", removeLink=" + removeLink + "]";
    }
}
