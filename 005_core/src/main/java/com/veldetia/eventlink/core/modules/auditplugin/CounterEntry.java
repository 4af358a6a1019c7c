/*
 * Holds one audit counter together with the rule for merging it. The add method folds another
 * entry into this one, either summing values or keeping the earliest, latest, lowest or highest.
 * AuditEntry.add merges counters that share a name through it.
 */
package com.veldetia.eventlink.core.modules.auditplugin;

public class CounterEntry {
	// Types
	public static final int TYPE_SUM = 0;
	public static final int TYPE_EARLIEST = 1;
	public static final int TYPE_LATEST = 2;
	public static final int TYPE_LOWEST = 3;
	public static final int TYPE_HIGHEST = 4;

	private int type;
	private long value;
	private long referenceTime;

	/**
	 * Defaults to a sum counter with value 0 and reference time 0.
	 */
	public CounterEntry() {
		this.type = TYPE_SUM;
		this.value = 0;
		this.referenceTime = 0;
	}

	public CounterEntry(int type, long value, long referenceTime) {
		this.type = type;
		this.value = value;
		this.referenceTime = referenceTime;
	}

	public CounterEntry(CounterEntry entry) {
		this.type = entry.type;
		this.value = entry.value;
		this.referenceTime = entry.referenceTime;
	}

	public int getType() {
		return type;
	}

	public long getValue() {
		return value;
	}

	public long getReferenceTime() {
		return referenceTime;
	}

	/**
	 * The rule comes from the argument's type, not this entry's; an unknown type leaves this entry
	 * unchanged, and ties keep the current value. Example: earliest type, this holds value 5 at
	 * time 100, the argument holds 7 at time 80; since 100 > 80 the result is 7 at time 80.
	 */
	public void add(CounterEntry entry) {
		if (entry.type == TYPE_SUM)
			value += entry.value;
		else if (entry.type == TYPE_EARLIEST) {
			if (referenceTime > entry.referenceTime) {
				value = entry.value;
				referenceTime = entry.referenceTime;
			}
		} else if (entry.type == TYPE_LATEST) {
			if (referenceTime < entry.referenceTime) {
				value = entry.value;
				referenceTime = entry.referenceTime;
			}
		} else if (entry.type == TYPE_LOWEST) {
			if (value > entry.value) {
				value = entry.value;
			}
		} else if (entry.type == TYPE_HIGHEST) {
			if (value < entry.value) {
				value = entry.value;
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CounterEntry))
			return (false);

		CounterEntry a = (CounterEntry) o;

		if (a.type != type)
			return (false);
		if (a.value != value)
			return (false);
		if (a.referenceTime != referenceTime)
			return (false);

		return (true);
	}
}
