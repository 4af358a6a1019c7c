package com.veldetia.eventlink.services.rejected_data;

/**
 * One file of a rejected-data storage slot, as a reprocess request names it.
 */
public class RejectedFileDto extends RejectedSlotDto {
    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
