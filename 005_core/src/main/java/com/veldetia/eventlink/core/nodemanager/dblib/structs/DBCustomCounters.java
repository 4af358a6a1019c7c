/*
 * Plain holder for one custom audit counter, carrying the same identifying fields as an audit
 * counters row plus an audit key, a reference time, a one-character counter type and a value. add
 * merges a second counter into this one.
 */
package com.veldetia.eventlink.core.nodemanager.dblib.structs;

import com.veldetia.eventlink.core.common.dblib.DBDate;

public class DBCustomCounters {
	public long nodeID;
	public DBDate auditSlot;
	public String key;
	public String inputID;
	public String outputID;
	public String inputLink;
	public String outputLink;
	public String inputRecordType;
	public String inRejectedStore;
	public String outRejectedStore;
	public String additionalKey;
	public String outputRecordType;
	public long referenceTime;
	public String auditKey;
	public char counterType;
	public long value;

	/**
	 * Type '0' sums the values, '1' keeps the value with the later reference time, '2' the
	 * earlier, '3' the smaller value and '4' the larger. Example: for '1', this holds time 100 and
	 * value 5 and the other holds 200 and 9, so the result is 9 at 200. Ties and unknown types
	 * keep this counter as it is.
	 */
	public void add(DBCustomCounters custom) {
		// merge rule depends on the counter type
		if(this.counterType == '0') {
			this.value += custom.value;
		}
		else if(this.counterType == '1') {
			if(this.referenceTime < custom.referenceTime) {
				this.value = custom.value;
				this.referenceTime = custom.referenceTime;
			}
		}
		else if(this.counterType == '2') {
			if(this.referenceTime > custom.referenceTime) {
				this.value = custom.value;
				this.referenceTime = custom.referenceTime; 
			}
		}
		else if(this.counterType == '3') {
			if (this.value > custom.value) {
				this.value = custom.value;
			}
		}
		else if(this.counterType == '4') {
			if (this.value < custom.value) {
				this.value = custom.value;
			}
		}
	}
}
