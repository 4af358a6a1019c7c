/*
 * Describes what is buffered on a link: bytes, files, an optional record count, and the times of
 * the oldest and newest buffered files. add merges two states into a new object by summing the
 * counts and widening the time range. Buffers of several links can therefore be totalled by
 * chaining add calls. equals and hashCode use only bytes, files and records.
 */
package com.veldetia.eventlink.services.streams;

import java.util.Date;

public class LinkBufferState{

	private long bytes;
	private long files;
	/**
	 * Boxed so that null can mean the record count is unknown; sum keeps a known count instead of
	 * letting an unknown one wipe it out.
	 */
	private Long records;
        private Date oldestFileTime;
        private Date newestFileTime;
        
	public LinkBufferState(long bytes, long files, Long records, Date oldestFileTime, Date newestFileTime) {
		this.bytes = bytes;
		this.files = files;
		this.records = records;
                this.oldestFileTime = oldestFileTime;
                this.newestFileTime = newestFileTime;
	}

	public long getBytes() {
		return bytes;
	}

	public long getFiles() {
		return files;
	}

	public Long getRecords() {
		return records;
	}

	public Date getNewestFileTime() {
            return newestFileTime;
        }
	
	public void setNewestFileTime(Date newestFileTime) {
            this.newestFileTime = newestFileTime;
        }
        
	public Date getOldestFileTime() {
            return oldestFileTime;
        }
	
	public void setOldestFileTime(Date oldestFileTime) {
            this.oldestFileTime = oldestFileTime;
        }

	public LinkBufferState add(LinkBufferState other) {
            // Keeps the earlier oldest time and the later newest time, and a non-null time always
            // wins over null. If this side's oldest is 10:00 and the other's is 09:00, the result
            // is 09:00; if this side's is null, the other's time is taken.
            Date oldest=(other.oldestFileTime!=null && ( oldestFileTime==null || oldestFileTime.after(other.oldestFileTime))) ? other.oldestFileTime : oldestFileTime;
            Date newest=(other.newestFileTime!=null && (newestFileTime==null || newestFileTime.before(other.newestFileTime))) ? other.newestFileTime : newestFileTime;            
		// Builds a fresh object and leaves both inputs untouched. The long sums are not checked
		// for overflow.
		return new LinkBufferState(bytes+other.bytes, files+other.files, sum(records, other.records), oldest, newest);
	}
        
        /**
         * Treats null as missing, not as zero: sum(5, null) is 5, sum(null, 7) is 7, and sum(null,
         * null) stays null.
         */
        private Long sum(Long l1, Long l2) {
            if(l1!=null && l2!=null) {
                return l1+l2;
            }
            if(l1==null) {
                return l2;
            }
            return l1;
        }
	
	/**
	 * Leaves out the file times, as equals does, so two states with the same counts but different
	 * times are equal and hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds each 64-bit count into 32 bits by XORing its high and low halves.
		result = prime * result + (int) (bytes ^ (bytes >>> 32));
		result = prime * result + (int) (files ^ (files >>> 32));
		result = prime * result + ((records == null) ? 0 : records.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LinkBufferState other = (LinkBufferState) obj;
		if (bytes != other.bytes)
			return false;
		if (files != other.files)
			return false;
		if (records == null) {
			if (other.records != null)
				return false;
		} else if (!records.equals(other.records))
			return false;
		return true;
	}

}
