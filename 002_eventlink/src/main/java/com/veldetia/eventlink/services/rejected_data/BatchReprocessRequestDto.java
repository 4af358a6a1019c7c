/*
 * Bundles a list of rejected slots with a reprocessing priority into one request. The list is
 * stored and returned as given, not copied, so changes the caller makes show through in both
 * directions.
 */
package com.veldetia.eventlink.services.rejected_data;

import java.util.List;

public class BatchReprocessRequestDto {
    private ReprocessingPriority priority;
    private List<RejectedSlotDto> slots;

    public BatchReprocessRequestDto() {
    }

    public BatchReprocessRequestDto(List<RejectedSlotDto> slots, ReprocessingPriority priority) {
        this.slots = slots;
        this.priority = priority;
    }

    public ReprocessingPriority getPriority() {
        return priority;
    }

    public void setPriority(ReprocessingPriority priority) {
        this.priority = priority;
    }

    public List<RejectedSlotDto> getSlots() {
        return slots;
    }

    public void setSlots(List<RejectedSlotDto> slots) {
        this.slots = slots;
    }
}
