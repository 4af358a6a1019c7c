/*
 * Carries a slot time range, a list of rejected slots and a global flag for a take-offline
 * request. It only stores values and checks nothing, such as whether startSlot comes before
 * endSlot.
 */
package com.veldetia.eventlink.services.rejected_data;

import java.util.Date;
import java.util.List;

public class BatchTakeOfflineRequestDto {
    /**
     * Date objects are kept by reference, so changing one after setting it also changes this
     * request.
     */
    private Date startSlot;
    private Date endSlot;

    /**
     * A Boolean rather than a boolean, so it is null when never set, and unboxing it directly
     * would then throw.
     */
    private Boolean globalTakeOffline;

    private List<RejectedSlotDto> slots;

    public BatchTakeOfflineRequestDto() {
    }

    public BatchTakeOfflineRequestDto(Date startSlot, Date endSlot, List<RejectedSlotDto> slots, Boolean globalTakeOffline) {
        this.startSlot = startSlot;
        this.endSlot = endSlot;
        this.slots = slots;
        this.globalTakeOffline = globalTakeOffline;
    }

    public Date getStartSlot() {
        return startSlot;
    }

    public void setStartSlot(Date startSlot) {
        this.startSlot = startSlot;
    }

    public Date getEndSlot() {
        return endSlot;
    }

    public void setEndSlot(Date endSlot) {
        this.endSlot = endSlot;
    }

    public void setGlobalTakeOffline(Boolean globalTakeOffline) {
        this.globalTakeOffline = globalTakeOffline;
    }

    public Boolean getGlobalTakeOffline() {
        return globalTakeOffline;
    }

    public List<RejectedSlotDto> getSlots() {
        return slots;
    }

    public void setSlots(List<RejectedSlotDto> slots) {
        this.slots = slots;
    }    
    
}
