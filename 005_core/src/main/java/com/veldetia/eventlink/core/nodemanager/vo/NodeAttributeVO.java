/*
 * Holds one named setting value of a node, keyed by node id and setting name. Beside the value it
 * records the stream it belongs to, the user who last changed it and when. The getters and setters
 * copy nothing, so Date and id objects are shared with the caller.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

/**
 * The persistent class for the EL_NODE_SETTINGS database table.
 * 
 */
@Entity
@Proxy(lazy = false)
@Table(name = "EL_NODE_SETTINGS")
public class NodeAttributeVO implements Serializable
{

   /**
    * Because the key is node plus name, a node has at most one row per setting name.
    */
   @EmbeddedId
   @AttributeOverrides(
   { @AttributeOverride(name = "nodeId", column = @Column(name = "NODEID", nullable = false, precision = 22, scale = 0)),
         @AttributeOverride(name = "name", column = @Column(name = "NAME", nullable = false, length = 50)) })
   private NodeAttributeId id;

   @Column(name = "STREAMID", nullable = false, precision = 22, scale = 0)
   private long streamId;

   @Column(name = "USERNAME", nullable = false, length = 30)
   private String userName;

   @Temporal(TemporalType.TIMESTAMP)
   @Column(name = "MODIFICATIONTIME", nullable = false, length = 7)
   private Date modificationTime;

   /**
    * Every column here is non-null, so streamId, userName, modificationTime and value must all be
    * set before the row is written. streamId, being primitive, defaults to 0.
    */
   @Column(name = "VALUE", nullable = false, length = 2000)
   private String value;


   public long getStreamId()
   {
      return this.streamId;
   }



   public String getUserName()
   {
      return this.userName;
   }



   public Date getModificationTime()
   {
      return this.modificationTime;
   }



   public String getValue()
   {
      return this.value;
   }



   public void setStreamId(long streamId)
   {
      this.streamId = streamId;
   }



   public void setUserName(String userName)
   {
      this.userName = userName;
   }



   public void setModificationTime(Date modificationTime)
   {
      this.modificationTime = modificationTime;
   }



   public void setValue(String value)
   {
      this.value = value;
   }

   public NodeAttributeId getId()
   {
      return id;
   }

   public void setId(NodeAttributeId id)
   {
      this.id = id;
   }



}
