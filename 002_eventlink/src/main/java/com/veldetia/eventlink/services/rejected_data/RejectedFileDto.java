package com.veldetia.eventlink.services.rejected_data;

/**
 * A rejected-data file of a reprocess request. Nothing here reads or sets its members.
 */
public class RejectedFileDto {
}
