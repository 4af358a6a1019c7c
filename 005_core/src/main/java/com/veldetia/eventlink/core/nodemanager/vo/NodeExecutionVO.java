/*
 * Records one run of a node: which node, stream and stream version ran on which host, its status,
 * and its start and end times. Each time is kept three ways, as GMT, local and system. The local
 * and system forms each have an integer timezone column beside them. Start fields are required,
 * while the end fields and status may be null, so a row can exist with no end time. Identity in
 * equals and hashCode rests only on the sequence-generated nodeExecId.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy = false)
@Table(name = "EL_NODE_EXECUTIONS")

public class NodeExecutionVO implements Serializable
{

   /**
    * The id is a boxed Long and stays null until the sequence assigns it at persist.
    * allocationSize 1 draws one value per insert.
    */
   @Id
   @SequenceGenerator(name = "EL_NODEEXECUTIONID_GENERATOR", sequenceName = "EL_NODEEXECID_SEQ", allocationSize = 1)
   @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EL_NODEEXECUTIONID_GENERATOR")
   @Column(name = "NODEEXECID", unique = true, nullable = false, precision = 22, scale = 0)
   private Long nodeExecId;

   @Column(name = "NODEID", nullable = false)
   private Long nodeId;

   @Column(name = "STREAMID", nullable = false)
   private Long streamId;

   
   /**
    * Unlike nodeId and streamId, the version id is a primitive long. It can never be null and
    * reads as 0 when unset.
    */
   @Column(name = "STREAMVERSIONID", nullable = false, precision = 22, scale = 0)
   private long streamVersionId;
   
   @Column(name = "HOST", nullable = false, length = 100)
   private String host;

   @Column(name = "STATUS", length = 10)
   private String status;

   @Temporal(TemporalType.TIMESTAMP)
   @Column(name = "STARTTIMEGMT", nullable = false)
   private Date startTimeGMT;

   @Temporal(TemporalType.TIMESTAMP)
   @Column(name = "STARTTIMELOCAL", nullable = false)
   private Date startTimeLocal;

   @Temporal(TemporalType.TIMESTAMP)
   @Column(name = "STARTTIMESYSTEM", nullable = false)
   private Date startTimeSystem;

   @Column(name = "STARTTIMELOCALTZ", nullable = false)
   private Integer startTimeLocalTZ;

   @Column(name = "STARTTIMESYSTEMTZ", nullable = false)
   private Integer startTimeSystemTZ;

   /**
    * The end times, end timezones and status carry no nullable=false, so they may be null.
    * Unboxing an unset Integer timezone into an int throws NullPointerException.
    */
   @Temporal(TemporalType.TIMESTAMP)
   @Column(name = "ENDTIMEGMT")
   private Date endTimeGMT;

   @Temporal(TemporalType.TIMESTAMP)
   @Column(name = "ENDTIMELOCAL")
   private Date endTimeLocal;

   @Temporal(TemporalType.TIMESTAMP)
   @Column(name = "ENDTIMESYSTEM")
   private Date endTimeSystem;

   @Column(name = "ENDTIMELOCALTZ")
   private Integer endTimeLocalTZ;

   @Column(name = "ENDTIMESYSTEMTZ")
   private Integer endTimeSystemTZ;


   public Long getNodeExecId()
   {
      return nodeExecId;
   }


   public long getStreamVersionId()
   {
      return streamVersionId;
   }


   public String getHost()
   {
      return host;
   }


   public String getStatus()
   {
      return status;
   }


   public Date getStartTimeGMT()
   {
      return startTimeGMT;
   }


   public Date getStartTimeLocal()
   {
      return startTimeLocal;
   }


   public Date getStartTimeSystem()
   {
      return startTimeSystem;
   }


   public Integer getStartTimeLocalTZ()
   {
      return startTimeLocalTZ;
   }


   public Integer getStartTimeSystemTZ()
   {
      return startTimeSystemTZ;
   }


   public Date getEndTimeGMT()
   {
      return endTimeGMT;
   }


   public Date getEndTimeLocal()
   {
      return endTimeLocal;
   }


   public Date getEndTimeSystem()
   {
      return endTimeSystem;
   }


   public Integer getEndTimeLocalTZ()
   {
      return endTimeLocalTZ;
   }


   public Integer getEndTimeSystemTZ()
   {
      return endTimeSystemTZ;
   }


   public void setNodeExecId(Long nodeExecId)
   {
      this.nodeExecId = nodeExecId;
   }


   public void setStreamVersionId(long streamVersionId)
   {
      this.streamVersionId = streamVersionId;
   }


   public void setHost(String host)
   {
      this.host = host;
   }


   public void setStatus(String status)
   {
      this.status = status;
   }


   public void setStartTimeGMT(Date startTimeGMT)
   {
      this.startTimeGMT = startTimeGMT;
   }


   public void setStartTimeLocal(Date startTimeLocal)
   {
      this.startTimeLocal = startTimeLocal;
   }


   public void setStartTimeSystem(Date startTimeSystem)
   {
      this.startTimeSystem = startTimeSystem;
   }


   public void setStartTimeLocalTZ(Integer startTimeLocalTZ)
   {
      this.startTimeLocalTZ = startTimeLocalTZ;
   }


   public void setStartTimeSystemTZ(Integer startTimeSystemTZ)
   {
      this.startTimeSystemTZ = startTimeSystemTZ;
   }


   public void setEndTimeGMT(Date endTimeGMT)
   {
      this.endTimeGMT = endTimeGMT;
   }


   public void setEndTimeLocal(Date endTimeLocal)
   {
      this.endTimeLocal = endTimeLocal;
   }


   public void setEndTimeSystem(Date endTimeSystem)
   {
      this.endTimeSystem = endTimeSystem;
   }


   public void setEndTimeLocalTZ(Integer endTimeLocalTZ)
   {
      this.endTimeLocalTZ = endTimeLocalTZ;
   }


   public void setEndTimeSystemTZ(Integer endTimeSystemTZ)
   {
      this.endTimeSystemTZ = endTimeSystemTZ;
   }


   @Override
   public int hashCode()
   {
      // Only nodeExecId feeds the hash, giving 31 plus the id's hash. An entity whose id is still
      // null hashes to 31.
      final int PRIME = 31;
      int result = 1;
      result = PRIME * result + ((nodeExecId == null) ? 0 : nodeExecId.hashCode());
      return result;
   }


   /**
    * Two executions are equal when they are the same object or have equal ids. With both ids null,
    * two different instances compare equal, so a hash set would hold only one of them.
    */
   @Override
   public boolean equals(Object obj)
   {
      if(this == obj)
         return true;
      if(obj == null)
         return false;
      // Comparing getClass instead of using instanceof means an instance of a subclass never
      // equals an instance of this class.
      if(getClass() != obj.getClass())
         return false;
      final NodeExecutionVO other = (NodeExecutionVO)obj;
      if(nodeExecId == null)
      {
         if(other.nodeExecId != null)
            return false;
      }
      else if(!nodeExecId.equals(other.nodeExecId))
         return false;
      return true;
   }


   /**
    * nodeId and streamId are boxed and the setters accept null. The non-null rule lives only on
    * the columns and applies when the row is written.
    */
   public Long getNodeId()
   {
      return nodeId;
   }


   public void setNodeId(Long nodeId)
   {
      this.nodeId = nodeId;
   }


   public Long getStreamId()
   {
      return streamId;
   }


   public void setStreamId(Long streamId)
   {
      this.streamId = streamId;
   }

}
