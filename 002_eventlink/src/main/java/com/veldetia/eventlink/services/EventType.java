/*
 * Event levels, each with a one-character storage code and a severity rising from INFO 25 to ERROR
 * 75.
 */
package com.veldetia.eventlink.services;

public enum EventType {
	INFO('I', 25), WARNING('W', 50), ERROR('E', 75);

	private char character;
	private int severity;

	private EventType(char character, int severity) {
		this.character = character;
		this.severity = severity;
	}

	public char getDbCharacter() {
		return character;
	}

	public int getSeverity() {
		return severity;
	}

	/**
	 * The match is case-sensitive, so 'i' throws instead of giving INFO.
	 */
	public static EventType parseType(char c) {
		for (EventType t : EventType.values())
			if (t.character == c)
				return t;

		throw new IllegalArgumentException("Unknown event type: " + c);
	}
}
