package com.veldetia.eventlink.services.rejected_data;

/**
 * A rejected-data slot of a batch reprocess request. Nothing here reads or sets its members.
 */
public class RejectedSlotDto {
}
