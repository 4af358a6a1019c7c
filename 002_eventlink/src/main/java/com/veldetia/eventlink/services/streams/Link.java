package com.veldetia.eventlink.services.streams;

import com.veldetia.eventlink.id.NodeId;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * One link into a reading node. Identity is the name plus the copy link number only, so links that
 * differ only in node, type or buffer figures are equal.
 */
public class Link {

	private NodeId readingNodeId;
	private String name;
	private int copyLinkNumber;
	private boolean isLoopback;
	private NodeLink.LinkType linkType;
	private boolean isDisabled = false;
	private long filesInBuffer;
	private long bytesInBuffer;
	private Date newestFileTime;
	private Date oldestFileTime;

	protected Link(){
	}
	
	public Link(String name){
		// A link known only by name: no reading node or type, copy number 0, not a loopback.
		this(name, null, null, 0, false);
	}
	
	public Link(String name, NodeId readingNodeId, NodeLink.LinkType linkType) {
		this(name, readingNodeId, linkType, 0, false);
	}

	public Link(String name, NodeId readingNodeId, NodeLink.LinkType linkType, int copyLinkNumber, boolean isLoopback) {
		this.name = name;
		this.readingNodeId = readingNodeId;
		this.linkType = linkType;
		this.copyLinkNumber = copyLinkNumber;
		this.isLoopback = isLoopback;
	}

	/**
	 * @return the readingNodeId
	 */
	public NodeId getReadingNodeId() {
		return readingNodeId;
	}

	/**
	 * @param readingNodeId the readingNodeId to set
	 */
	public void setReadingNodeId(NodeId readingNodeId) {
		this.readingNodeId = readingNodeId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the copyLinkNumber
	 */
	public int getCopyLinkNumber() {
		return copyLinkNumber;
	}

	/**
	 * @param copyLinkNumber the copyLinkNumber to set
	 */
	public void setCopyLinkNumber(int copyLinkNumber) {
		this.copyLinkNumber = copyLinkNumber;
	}

	/**
	 * @return the linkType
	 */
	public NodeLink.LinkType getLinkType() {
		return linkType;
	}

	/**
	 * @param linkType the linkType to set
	 */
	public void setLinkType(NodeLink.LinkType linkType) {
		this.linkType = linkType;
	}

	/**
	 * @return the isLoopback
	 */
	public boolean isLoopback() {
		return isLoopback;
	}

	/**
	 * @param isLoopback the isLoopback to set
	 */
	public void setLoopback(boolean isLoopback) {
		this.isLoopback = isLoopback;
	}

	public boolean isDisabled() {
		return isDisabled;
	}
	
	public void setDisabled(boolean isDisabled) {
		this.isDisabled = isDisabled;
	}

	/**
	 * 
	 * @return the number of files in buffer for this link
	 */
	public long getFilesInBuffer() {
		return filesInBuffer;
	}

	/**
	 * @param filesInBuffer the number of files in buffer for this link
	 */
	public void setFilesInBuffer(long filesInBuffer) {
		this.filesInBuffer = filesInBuffer;
	}

	/**
	 * 
	 * @return the total of bytes in buffer for this link
	 */
	public long getBytesInBuffer() {
		return bytesInBuffer;
	}

	/**
	 * @param bytesInBuffer the bytes in buffer for this link
	 */
	public void setBytesInBuffer(long bytesInBuffer) {
		this.bytesInBuffer = bytesInBuffer;
	}
	
	/**
	 * @return the oldestFileTime
	 */
	public Date getOldestFileTime() {
		return oldestFileTime;
	}

	/**
	 * @param oldestFileTime the oldestFileTime to set
	 */
	public void setOldestFileTime(Date oldestFileTime) {
		this.oldestFileTime = oldestFileTime;
	}

	/**
	 * @return the newestFileTime
	 */
	public Date getNewestFileTime() {
		return newestFileTime;
	}

	/**
	 * @param newestFileTime the newestFileTime to set
	 */
	public void setNewestFileTime(Date newestFileTime) {
		this.newestFileTime = newestFileTime;
	}

	/**
	 * A utility method for getting purely the names of
	 * particular {@link Link} instances.
	 * 
	 * @param links the {@link Link} instances from which to
	 * extract the names
	 * @return the names of the given {@link Link} instances
	 */
	public static Collection<String> linkNames(List<Link> links){
		// Keeps the input order and any duplicate or null names. A null list throws
		// NullPointerException.
		List<String> names = new LinkedList<String>();
		for(Link link : links){
			names.add(link.getName());
		}
		return names;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, name and copy number, so equal links hash alike. Keep
		// the two methods in step.
		int hash = 5;
		hash = 41 * hash + (this.name != null ? this.name.hashCode() : 0);
		hash = 41 * hash + this.copyLinkNumber;
		return hash;
	}


	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Compares exact classes, so a subclass instance never equals a plain Link.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Link other = (Link) obj;
		if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
			return false;
		}
		if (this.copyLinkNumber != other.copyLinkNumber) {
			return false;
		}
		return true;
	}
}
