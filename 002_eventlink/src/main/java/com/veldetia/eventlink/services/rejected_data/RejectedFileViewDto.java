/*
 * Holds one page of records from a rejected file together with three counts; nothing ties the
 * counts to each other or to the size of records.
 */
package com.veldetia.eventlink.services.rejected_data;

import com.veldetia.eventlink.services.RecordDto;

import java.util.List;

public class RejectedFileViewDto {

    private int totalRecordCount;
    private int matchingRecordCount;
    private int pageRecordCount;

    private List<RecordDto> records;

    public int getTotalRecordCount() {
        return totalRecordCount;
    }

    public void setTotalRecordCount(int recordCount) {
        this.totalRecordCount = recordCount;
    }

    public int getPageRecordCount() {
        return pageRecordCount;
    }

    public void setPageRecordCount(int recordCount) {
        this.pageRecordCount = recordCount;
    }

    public int getMatchingRecordCount() {
        return matchingRecordCount;
    }

    public void setMatchingRecordCount(int recordCount) {
        this.matchingRecordCount = recordCount;
    }

    public List<RecordDto> getRecords() {
        return records;
    }

    public void setRecords(List<RecordDto> records) {
        this.records = records;
    }

    @Override
    public String toString() {
        // Builds one "name: value" line per count, then a "records:" line, then each record's own
        // toString with no separator added. For counts 10, 3 and 3, the text starts
        // "totalRecordCount: 10\nmatchingRecordCount: 3\n". With null records, only the four
        // header lines are produced.
        StringBuilder s = new StringBuilder();
        s.append("totalRecordCount: " + totalRecordCount + "\n");
        s.append("matchingRecordCount: " + matchingRecordCount + "\n");
        s.append("pageRecordCount: " + pageRecordCount + "\n");
        s.append("records:\n");
        if (records != null) {
            for (RecordDto r : records) {
                s.append(r.toString());
            }
        }

        return s.toString();
    }

}
