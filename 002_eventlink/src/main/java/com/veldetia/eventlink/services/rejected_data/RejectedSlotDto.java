package com.veldetia.eventlink.services.rejected_data;

import java.util.Date;

/**
 * One time slot of a rejected-data storage, as a reprocess or take-offline request names it.
 */
public class RejectedSlotDto extends RejectedNodeStorageDto {
    private Date timeSlot;

    public Date getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(Date timeSlot) {
        this.timeSlot = timeSlot;
    }
}
