/*
 * Adds two boolean flags, auto-discard and transport node data compression, to the inherited
 * execution settings; both stay false until their setters are called.
 */
package com.veldetia.eventlink.services.streams;

public class StreamSettingsDto extends ExecutionSettingsDto {
	
	private boolean autoDiscard;
	
	private boolean transportNodeDataCompression;

	public boolean isAutoDiscard() {
		return autoDiscard;
	}

	public void setAutoDiscard(boolean autoDiscard) {
		this.autoDiscard = autoDiscard;
	}

	public boolean isTransportNodeDataCompression() {
		return transportNodeDataCompression;
	}

	public void setTransportNodeDataCompression(boolean transportNodeDataCompression) {
		this.transportNodeDataCompression = transportNodeDataCompression;
	}
	
}
