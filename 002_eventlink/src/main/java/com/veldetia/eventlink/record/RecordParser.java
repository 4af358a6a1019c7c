/*
 * Reads a line-oriented text in which each record opens with a RECORD line followed by '#'
 * metadata lines, 'F' field lines and 'B' nested block lines, and a '.' line closes the current
 * level. One LineScanner cursor is shared by every method, so each call continues where the
 * previous one stopped. skipRecords moves past records and nextRecord parses the next one into a
 * RecordDto; the filter variants consider only records having a key or value containing a
 * substring. Both counters accumulate over all calls on one instance.
 */
package com.veldetia.eventlink.record;

import com.veldetia.eventlink.common.LineScanner;
import com.veldetia.eventlink.common.TextLineScanner;
import com.veldetia.eventlink.services.RecordDto;

import java.io.IOException;

public class RecordParser {

  /**
   * Compared with equals, so a header with extra spaces is treated as an ordinary line.
   */
  private static final String RECORD_HEADER = "RECORD";
  /**
   * Metadata key whose non-empty value is also set as the record's original filename.
   */
  private static final String ORIGINAL_FILENAME_METAFIELD = "#filename";
  /**
   * Field key whose non-empty value is also set as the record's rejected reason.
   */
  private static final String REJECTED_REASON_FIELD = "REJECTED";

  private LineScanner scanner;
  private int recordCount = 0;
  private int matchingRecordCount = 0;

  public RecordParser(String rawData) {
    scanner = new TextLineScanner(rawData);
  }

  public RecordParser(LineScanner src) {
    scanner = src;
  }

  /** @return Returns the total number of record formatted blocks encountered during skip or search. */
  public int getRecordCount() {
    return recordCount;
  }
  
  /** @return Returns the number of data record blocks containing the searched string. 
   *  This number includes the records skipped by skip() and next() methods, as well. */
  public int getMatchingRecordCount() {
    return matchingRecordCount;
  }
  
  /**
   * Returns how many headers it consumed, fewer than count only if input runs out. With count 2
   * over three records, it skips two and toRecordEnd rewinds onto the third header, leaving it
   * unread for the next call.
   */
  public int skipRecords(int count) {
    if (count <= 0) {
      return 0;
    }
    int skippedCount = 0;
    while (scanner.hasNext()) {
      String line = scanner.next();
      if (!line.equals(RECORD_HEADER)) {
        continue;
      }
      ++recordCount;
      ++skippedCount;
      toRecordEnd();
      if (skippedCount >= count) {
        break;
      }
    }
    return skippedCount;
  }
  
  /**
   * Counts every header passed but skips only records with a matching line; the first match jumps
   * to the next header via toRecordEnd, so a record matching on several lines counts once.
   */
  public int skipRecords(int count, String filter) {
    if (count <= 0) {
      return 0;
    }
    int skippedCount = 0;
    while (scanner.hasNext()) {
      String line = scanner.next();
      if (line.equals(RECORD_HEADER)) {
        ++recordCount;
        continue;
      }
      if (!isMatch(line, filter)) {
        continue;
      }
      ++matchingRecordCount;
      ++skippedCount;
      toRecordEnd();
      if (skippedCount >= count) {
        break;
      }
    }
    return skippedCount;
  }
  
  public RecordDto nextRecord() throws IOException {
    if (toRecordStart()) {
      return parseRecord();
    }
    return null;
  }
  
  /**
   * Returns the next record with a matching line, or null at end of input.
   */
  public RecordDto nextRecord(String filter) throws IOException {
    // Consumes and counts the first header so the record start position is known; if none remains,
    // the loop never runs.
    toRecordStart();
    int recordStartPos = scanner.getPos();
    while (scanner.hasNext()) {
      String line = scanner.next();
      if (line.equals(RECORD_HEADER)) {
        ++recordCount;
        recordStartPos = scanner.getPos();
        continue;
      }
      if (isMatch(line, filter)) {
        ++matchingRecordCount;
        // Rewinds to just after the header so parseRecord also reads the lines before the match.
        scanner.setPos(recordStartPos);
        return parseRecord();
      }
    }
    return null;
  }
  
  /**
   * Key and value are matched separately, so text spanning the space fails: "#user alice" matches
   * "ali" but not "r a". 'B' lines match on the block name; other lines, including '.', never
   * match. An empty line throws StringIndexOutOfBoundsException from charAt(0).
   */
  private boolean isMatch(String line, String filter) {
    boolean isMatch;
    char ch = line.charAt(0);
    if (ch == '#') {
      int sepPos = line.indexOf(' ');
      if (sepPos < 0) {
        isMatch = line.substring(1).contains(filter);
      } else {
        isMatch = line.substring(1, sepPos).contains(filter) || line.substring(sepPos + 1).contains(filter);
      }
    } else if (ch == 'F') {
      // sepPos is relative to the text after the two-character prefix, hence the +2 and +3
      // offsets: for "F name value", sepPos is 4, the key is "name" and the value starts at 7.
      int sepPos = line.substring(2).indexOf(' ');
      if (sepPos < 0) {
        isMatch = line.substring(2).contains(filter);
      } else {
        isMatch = line.substring(2, sepPos + 2).contains(filter) || line.substring(sepPos + 3).contains(filter);
      }
    } else if (ch == 'B') {
      isMatch = line.substring(2).contains(filter);
    } else {
      isMatch = false;
    }
    return isMatch;
  }
  
  /**
   * Lines before the next header are discarded; the header itself is consumed and counted.
   */
  private boolean toRecordStart() {
    while (scanner.hasNext()) {
      String line = scanner.next();
      if (line.equals(RECORD_HEADER)) {
        ++recordCount;
        return true;
      }
    }
    return false;
  }
  
  /**
   * Consumes the rest of the current record, then rewinds onto the next header so the following
   * call still sees it.
   */
  private void toRecordEnd() {
    while (scanner.hasNext()) {
      int pos = scanner.getPos();
      String line = scanner.next();
      if (line.equals(RECORD_HEADER)) {
        scanner.setPos(pos);
        break;
      }
    }
  }

  /**
   * Metadata keys keep their leading '#', while field keys lose the two-character prefix; lines
   * with any other first character are ignored.
   */
  private RecordDto parseRecord() throws IOException {
    RecordDto record = new RecordDto();
    while (scanner.hasNext()) {
      String line = scanner.next();
      final char ch = line.charAt(0);
      if (ch == '#') {
        int sepPos = line.indexOf(' ');
        if (sepPos < 0) {
          // A '#' line without a space becomes a key with an empty value.
          record.addMetadata(line, "");
        } else {
          final String key = line.substring(0, sepPos);
          final String value = line.substring(sepPos + 1);
          record.addMetadata(key, value);
          if (ORIGINAL_FILENAME_METAFIELD.equals(key) && value.length() > 0) {
            record.setOriginalFilename(value);
          }
        }
      } else if (ch == 'F') {
        int sepPos = line.substring(2).indexOf(' ');
        if (sepPos < 0) {
          record.addField(line.substring(2), "");
        } else {
          final String key = line.substring(2, sepPos + 2);
          final String value = line.substring(sepPos + 3);
          record.addField(key, value);
          if (REJECTED_REASON_FIELD.equals(key) && value.length() > 0) {
            record.setRejectedReason(value);
          }
        }
      } else if (ch == 'B') {
        // The recursive call consumes lines up to the block's own '.' line; only its fields are
        // kept, under the block name, so metadata, filename and rejected reason set inside the
        // block are not copied.
        RecordDto subRecord = parseRecord();
        record.addField(line.substring(2), subRecord.getFields());
      } else if (ch == '.') {
        // Ends only the current level, so a nested block's '.' returns control to the enclosing
        // parseRecord.
        break;
      }
    }
    return record;
  }
  
}
