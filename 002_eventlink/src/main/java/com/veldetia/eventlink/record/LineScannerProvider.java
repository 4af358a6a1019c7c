package com.veldetia.eventlink.record;

import com.veldetia.eventlink.common.LineScanner;

public interface LineScannerProvider {

	/** Initialize the opened file with data */
	void init();
	
	/** Initialize the file only for read by a given data record range. 
	 * @param firstRecordIndex
	 * @return Returns whether a subset initialization is yet supported. */
	boolean init(int firstRecordIndex);

	/** Initialize the file only for read by a given data record range. 
	 * @param firstRecordIndex
	 * @param recordDownloadCount
	 * @return Returns whether a subset initialization is yet supported. */
	boolean init(int firstRecordIndex, int recordDownloadCount);

	/** @return Returns the number of data records in the file. */
	int getRecordCount();

	/**
	 * The scanner shared with readers; its position moves as records are consumed.
	 */
	public LineScanner getLineScanner();
}
