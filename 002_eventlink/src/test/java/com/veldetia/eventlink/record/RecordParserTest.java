/*
 * Tests RecordParser on a text of two records, the first with LF line ends and the second with
 * CRLF. Lines starting with # become metadata, F lines become fields, and a B line opens a nested
 * block that a dot line closes. A second dot line then ends the record.
 */
package com.veldetia.eventlink.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.veldetia.eventlink.services.RecordDto;
import com.veldetia.eventlink.services.RecordFieldDto;

import java.util.List;

import org.junit.Test;

public class RecordParserTest {

  private static final String TEXT = "RECORD\n"
      + "#filename cdr_0001.dat\n"
      + "#task 17\n"
      + "F A_NUMBER 358401234\n"
      + "F REJECTED unknown tariff\n"
      + "B charges\n"
      + "F AMOUNT 12\n"
      + ".\n"
      + "F DURATION 60\n"
      + ".\n"
      + "RECORD\r\n"
      + "#filename cdr_0002.dat\r\n"
      + "F A_NUMBER 358409999\r\n"
      + "F EMPTY\r\n"
      + ".\r\n";

  @Test
  public void readsRejectedRecordWithNestedBlock() throws Exception {
    RecordDto record = new RecordParser(TEXT).nextRecord();
    assertEquals("cdr_0001.dat", record.getOriginalFilename());
    assertEquals("unknown tariff", record.getRejectedReason());
    // Metadata keys keep the # prefix and their order in the text, so index 1 is the task line
    // that follows the filename.
    assertEquals("#task", record.getMetadata().get(1).getKey());
    assertEquals("17", record.getMetadata().get(1).getValue());

    List<RecordFieldDto> fields = record.getFields();
    // Four fields: A_NUMBER, REJECTED, the charges block and DURATION. The block counts as one
    // field whose value is the list of its inner fields.
    assertEquals(4, fields.size());
    assertEquals("358401234", fields.get(0).getValue());
    assertEquals("charges", fields.get(2).getKey());
    List<?> block = (List<?>) fields.get(2).getValue();
    assertEquals("AMOUNT", ((RecordFieldDto) block.get(0)).getKey());
    // the outer record goes on after the block's end
    assertEquals("DURATION", fields.get(3).getKey());
  }

  @Test
  public void skipsAndFiltersRecords() throws Exception {
    RecordParser parser = new RecordParser(TEXT);
    assertEquals(1, parser.skipRecords(1));
    RecordDto second = parser.nextRecord();
    assertEquals("cdr_0002.dat", second.getOriginalFilename());
    // An F line with a name but no value gives an empty string as its value, not null.
    assertEquals("", second.getFields().get(1).getValue());
    assertNull(parser.nextRecord());
    assertEquals(2, parser.getRecordCount());

    parser = new RecordParser(TEXT);
    // The filter passes over the first record, which does not match 9999, but both records still
    // count toward getRecordCount.
    RecordDto match = parser.nextRecord("9999");
    assertEquals("358409999", match.getFields().get(0).getValue());
    assertEquals(1, parser.getMatchingRecordCount());
    assertEquals(2, parser.getRecordCount());
  }
}
