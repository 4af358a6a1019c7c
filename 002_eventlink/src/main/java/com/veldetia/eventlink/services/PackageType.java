package com.veldetia.eventlink.services;

/** Types of EL packages */
public enum PackageType {
	/**
	 * Each mark is a path inside the package. STREAM and STREAM_CFG differ only by the "stream/"
	 * prefix, and NODE uses "cfg/" with the same file name as CFG.
	 */
	CFG("cfg.xml"),

	LIB("lib.xml"),

	APP("app.xml"),

	/**
	 * Streams, which package can contain node configurations, stream
	 * configuration, and java files inside nodes.
	 */
	STREAM("stream/stream.xml"),

	/**
	 * Streams, whose package contains only stream configuration, while nodes are
	 * already present on server.
	 */
	STREAM_CFG("stream.xml"),

	NODE("cfg/cfg.xml");

	private String mark;

	/**
	 * Default constructor
	 * 
	 * @param mark
	 *            Base path for package files
	 */
	private PackageType(String mark) {
		this.mark = mark;
	}

	/**
	 * Base path for package files
	 * 
	 */
	public String getMark() {
		return mark;
	}
}
