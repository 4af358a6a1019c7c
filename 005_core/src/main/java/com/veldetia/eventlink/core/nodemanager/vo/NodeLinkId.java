/*
 * Composite key for a link, made of a node version, a link name, a writing node and a copy number,
 * and embedded as an entity identifier. All four fields define both equality and the hash. Two
 * keys that differ in any one part, even only the copy number, are distinct.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class NodeLinkId implements Serializable
{
   private long nodeVersionId;
   private String linkName;
   private long writingNodeId;
   private int linkCopyNumber;

   public NodeLinkId()
   {}


   /**
    * Sets all four key parts at once. The no-argument constructor instead leaves both ids and the
    * copy number at 0 and the name null, for the setters or the persistence provider to fill.
    */
   public NodeLinkId(long nodeVersionId, String linkName, long writingNodeId, int linkCopyNumber)
   {
      super();
      this.nodeVersionId = nodeVersionId;
      this.linkName = linkName;
      this.writingNodeId = writingNodeId;
      this.linkCopyNumber = linkCopyNumber;
   }


   public long getNodeVersionId()
   {
      return nodeVersionId;
   }



   public void setNodeVersionId(long nodeVersionId)
   {
      this.nodeVersionId = nodeVersionId;
   }



   public String getLinkName()
   {
      return linkName;
   }



   public void setLinkName(String linkName)
   {
      this.linkName = linkName;
   }



   public long getWritingNodeId()
   {
      return writingNodeId;
   }



   public void setWritingNodeId(long writingNodeId)
   {
      this.writingNodeId = writingNodeId;
   }



   public int getLinkCopyNumber()
   {
      return linkCopyNumber;
   }



   public void setLinkCopyNumber(int linkCopyNumber)
   {
      this.linkCopyNumber = linkCopyNumber;
   }



   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      // Worked example with copy number 2, a null name and both ids 0: the result goes 33, then
      // 1023, then 31713, then 983103.
      result = prime * result + linkCopyNumber;
      result = prime * result + ((linkName == null) ? 0 : linkName.hashCode());
      result = prime * result + Long.valueOf(nodeVersionId).hashCode();
      result = prime * result + Long.valueOf(writingNodeId).hashCode();
      return result;
   }



   @Override
   public boolean equals(Object obj)
   {
      if(this == obj)
         return true;
      if(obj == null)
         return false;
      if(getClass() != obj.getClass())
         return false;
      NodeLinkId other = (NodeLinkId)obj;
      if(linkCopyNumber != other.linkCopyNumber)
         return false;
      // A null linkName equals only another null name, which matches the 0 that hashCode uses for
      // null.
      if(linkName == null)
      {
         if(other.linkName != null)
            return false;
      }
      else if(!linkName.equals(other.linkName))
         return false;
      if(nodeVersionId != other.nodeVersionId)
         return false;
      if(writingNodeId != other.writingNodeId)
         return false;
      return true;
   }
}
