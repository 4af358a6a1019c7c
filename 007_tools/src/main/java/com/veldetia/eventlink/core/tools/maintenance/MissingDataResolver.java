package com.veldetia.eventlink.core.tools.maintenance;

public interface MissingDataResolver {
	
	/**
	 * The handler supplies the old data and receives the answers.
	 */
	void setHandler(DataHandler dataHandler);

	DataHandler getHandler();

	public void resolve();
	
}
