package com.veldetia.eventlink.record;

import com.veldetia.eventlink.common.LineScanner;
import com.veldetia.eventlink.common.TextLineScanner;

/**
 * Wraps one fixed scanner and supports no range-limited reading.
 */
public class TrivialLineScannerProvider implements LineScannerProvider {

  private LineScanner scanner;
  
  public TrivialLineScannerProvider(String text) {
    scanner = new TextLineScanner(text);
  }

  public TrivialLineScannerProvider(LineScanner scanner) {
    this.scanner = scanner;
  }

  /** Initialize the opened file with data */
  @Override
  public void init() {
  }
  
  /** Initialize the file only for read by a given data record range. 
   * @param requestedFirstRecordIndex
   * @return Returns whether a subset initialization is yet supported. */
  @Override
  public boolean init(int requestedFirstRecordIndex) {
    // Always false, so callers must skip records themselves.
    return false;
  }

  /** Initialize the file only for read by a given data record range. 
   * @param requestedFirstRecordIndex
   * @param requestedRecordDownloadCount
   * @return Returns whether a subset initialization is yet supported. */
  @Override
  public boolean init(int requestedFirstRecordIndex, int requestedRecordDownloadCount) {
    return false;
  }

  /** @return Returns the number of data records in the file. */
  @Override
  public int getRecordCount() {
    // -1 signals the record count is unknown without reading the data.
    return -1;
  }
  
  @Override
  public LineScanner getLineScanner() {
    return scanner;
  }
  
}
