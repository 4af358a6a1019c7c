/*
 * Maps one phase of a host order to a row of EL_NM_ORDER_PHASES, keyed by the host order's key
 * plus a phase number. The nested OrderPhasePK holds both parts of that key. Through @MapsId, the
 * host-order part of the key is filled from the HostOrder association, so the HOST and ORDERID
 * columns serve as both key and foreign key. The public constructor takes the parent order and
 * builds the key from it. Phase type, status, start and end times, progress text, parameters and
 * flags are plain mutable columns. getEntityId hands the composite key to AbstractEntity.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.id.OrderPhaseId;
import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "EL_NM_ORDER_PHASES")
public class OrderPhase extends AbstractEntity {
	
	/**
	 * Composite key embedded in each phase. equals and hashCode cover both parts, so two keys with
	 * the same host order key and phase number are treated as one identity by the persistence
	 * context and by hash-based collections.
	 */
	@Embeddable
	public static class OrderPhasePK implements Serializable {

		/**
		 * Fixed serialVersionUID, because a JPA embedded id must be Serializable and keys built on
		 * either side must agree.
		 */
		private static final long serialVersionUID = -2083042951032990861L;

		@Embedded
		private HostOrder.HostOrderPK hostOrderId;
		
		@Column(name = "PHASEID")
		private long phaseId;

		/**
		 * No-arg constructor for JPA, which fills the fields by reflection; until then hostOrderId
		 * is null and phaseId is 0.
		 */
		protected OrderPhasePK() {}

		/**
		 * The phase id is stored as its raw long, so phaseId must not be null, or getValue throws
		 * NullPointerException.
		 */
		public OrderPhasePK(HostOrder.HostOrderPK hostOrderId, OrderPhaseId phaseId) {
			this.hostOrderId = hostOrderId;
			this.phaseId = phaseId.getValue();
		}
		
		public HostOrder.HostOrderPK getHostOrderId() {
			return hostOrderId;
		}
		
		/**
		 * Builds a new OrderPhaseId wrapper on every call, so results should be compared with
		 * equals, not ==.
		 */
		public OrderPhaseId getPhaseId() {
			return new OrderPhaseId(phaseId);
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((hostOrderId == null) ? 0 : hostOrderId.hashCode());
			// Folds the 64-bit phaseId into an int by XORing its high and low halves. For example,
			// with hostOrderId null and phaseId 5: result = 31*1 + 0 = 31, then 31*31 + 5 = 966.
			result = prime * result + (int) (phaseId ^ (phaseId >>> 32));
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Compares exact runtime classes, so a subclass instance never equals an OrderPhasePK,
			// even when both fields match.
			if (getClass() != obj.getClass())
				return false;
			OrderPhasePK other = (OrderPhasePK) obj;
			if (hostOrderId == null) {
				if (other.hostOrderId != null)
					return false;
			} else if (!hostOrderId.equals(other.hostOrderId))
				return false;
			if (phaseId != other.phaseId)
				return false;
			return true;
		}

		@Override
		public String toString() {
			return "OrderPhasePK [hostOrderId=" + hostOrderId + ", phaseId="
					+ phaseId + "]";
		}

	}
	
	/**
	 * Initialised eagerly so an instance from the no-arg constructor already has a key object for
	 * the provider to fill.
	 */
	@EmbeddedId
	private OrderPhasePK id = new OrderPhasePK();
	
	@MapsId("hostOrderId")
	@ManyToOne
	@JoinColumns({ @JoinColumn(name = "HOST", referencedColumnName = "HOST"), @JoinColumn(name = "ORDERID", referencedColumnName = "ORDERID") })
	private HostOrder hostOrder;
	
	@Column(name = "TYPE", length = 100)
    private String type;
	
	@Column(name = "STATUS", length = 10)
    private String status;
	
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "STARTTIMEGMT")
	private Date startTimeGmt;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "STARTTIMELOCAL")
	private Date startTimeLocal;

	/**
	 * Long rather than long, so a NULL in the timezone columns reads back as null instead of
	 * failing.
	 */
	@Column(name = "STARTTIMELOCALTZ")
	private Long startTimeLocalTz;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "STARTTIMESYSTEM")
	private Date startTimeSystem;

	@Column(name = "STARTTIMESYSTEMTZ")
	private Long startTimeSystemTz;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "ENDTIMEGMT")
	private Date endTimeGmt;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "ENDTIMELOCAL")
	private Date endTimeLocal;

	@Column(name = "ENDTIMELOCALTZ")
	private Long endTimeLocalTz;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "ENDTIMESYSTEM")
	private Date endTimeSystem;

	@Column(name = "ENDTIMESYSTEMTZ")
	private Long endTimeSystemTz;
	
	@Column(name = "PROGRESSINFO", length = 200)
	private String progressInfo;

	@Column(name = "PARAMETER1", length = 4000)
	private String parameter1;

	@Column(name = "PARAMETER2", length = 4000)
	private String parameter2;

	@Column(name = "PARAMETER3", length = 4000)
	private String parameter3;

	@Column(name = "INFO1", length = 200)
	private String info1;

	@Column(name = "INFO2", length = 200)
	private String info2;

	@Column(name = "STREAMID")
	private Long streamId;

	@Column(name = "TARGETID", length = 200)
	private String targetId;

	@Column(name = "ABORTABLE")
	private char abortable;

	@Column(name = "CRITICAL")
	private char critical;

	/**
	 * Required by JPA for loading rows; hostOrder stays null until the provider injects it.
	 */
	protected OrderPhase() {}

	/**
	 * Takes the key from hostOrder.getId() at this moment, so hostOrder must be non-null here.
	 * Status, times and other columns stay null until their setters are called.
	 */
	public OrderPhase(HostOrder hostOrder, OrderPhaseId phaseId, String phaseType) {
		this.hostOrder = hostOrder;
		this.id = new OrderPhasePK(hostOrder.getId(), phaseId);
		this.type = phaseType;
	}
	
	public OrderPhaseId getPhaseId() {
		return id.getPhaseId();
	}
	
	/**
	 * Reads the host through the association, so it throws NullPointerException while hostOrder is
	 * unset.
	 */
	public String getHost() {
		return hostOrder.getHost();
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getStartTimeGmt() {
		return startTimeGmt;
	}

	public void setStartTimeGmt(Date startTimeGmt) {
		this.startTimeGmt = startTimeGmt;
	}

	public Date getStartTimeLocal() {
		return startTimeLocal;
	}

	public void setStartTimeLocal(Date startTimeLocal) {
		this.startTimeLocal = startTimeLocal;
	}

	public Long getStartTimeLocalTz() {
		return startTimeLocalTz;
	}

	public void setStartTimeLocalTz(Long startTimeLocalTz) {
		this.startTimeLocalTz = startTimeLocalTz;
	}

	public Date getStartTimeSystem() {
		return startTimeSystem;
	}

	public void setStartTimeSystem(Date startTimeSystem) {
		this.startTimeSystem = startTimeSystem;
	}

	public Long getStartTimeSystemTz() {
		return startTimeSystemTz;
	}

	public void setStartTimeSystemTz(Long startTimeSystemTz) {
		this.startTimeSystemTz = startTimeSystemTz;
	}

	public Date getEndTimeGmt() {
		return endTimeGmt;
	}

	public void setEndTimeGmt(Date endTimeGmt) {
		this.endTimeGmt = endTimeGmt;
	}

	public Date getEndTimeLocal() {
		return endTimeLocal;
	}

	public void setEndTimeLocal(Date endTimeLocal) {
		this.endTimeLocal = endTimeLocal;
	}

	public Long getEndTimeLocalTz() {
		return endTimeLocalTz;
	}

	public void setEndTimeLocalTz(Long endTimeLocalTz) {
		this.endTimeLocalTz = endTimeLocalTz;
	}

	public Date getEndTimeSystem() {
		return endTimeSystem;
	}

	public void setEndTimeSystem(Date endTimeSystem) {
		this.endTimeSystem = endTimeSystem;
	}

	public Long getEndTimeSystemTz() {
		return endTimeSystemTz;
	}

	public void setEndTimeSystemTz(Long endTimeSystemTz) {
		this.endTimeSystemTz = endTimeSystemTz;
	}

	public String getProgressInfo() {
		return progressInfo;
	}

	public void setProgressInfo(String progressInfo) {
		this.progressInfo = progressInfo;
	}

	public String getParameter1() {
		return parameter1;
	}

	public void setParameter1(String parameter1) {
		this.parameter1 = parameter1;
	}

	public String getParameter2() {
		return parameter2;
	}

	public void setParameter2(String parameter2) {
		this.parameter2 = parameter2;
	}

	public String getParameter3() {
		return parameter3;
	}

	public void setParameter3(String parameter3) {
		this.parameter3 = parameter3;
	}

	public String getInfo1() {
		return info1;
	}

	public void setInfo1(String info1) {
		this.info1 = info1;
	}

	public String getInfo2() {
		return info2;
	}

	public void setInfo2(String info2) {
		this.info2 = info2;
	}

	public Long getStreamId() {
		return streamId;
	}

	public void setStreamId(Long streamId) {
		this.streamId = streamId;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public char getAbortable() {
		return abortable;
	}

	public void setAbortable(char abortable) {
		this.abortable = abortable;
	}

	public char getCritical() {
		return critical;
	}

	public void setCritical(char critical) {
		this.critical = critical;
	}

	/**
	 * Returns the composite OrderPhasePK, not a single column value.
	 */
	@Override
	protected Serializable getEntityId() {
		return id;
	}

}
