/*
 * Carries one reprocessing request, made of the rejected files to reprocess and the priority to
 * use for them. The no-argument constructor and the setters let the object be filled one field at
 * a time.
 */
package com.veldetia.eventlink.services.rejected_data;

import java.util.List;

public class ReprocessRequestDto {
    private ReprocessingPriority priority;
    private List<RejectedFileDto> files;
    
    public ReprocessRequestDto(){
        
    }
    
    /**
     * Keeps the given list reference itself, so later changes the caller makes to that list show
     * through getFiles.
     */
    public ReprocessRequestDto(List<RejectedFileDto> rejectedFiles, ReprocessingPriority priority){
        this.files = rejectedFiles;
        this.priority = priority;
    }
    
    public ReprocessingPriority getPriority() {
        return priority;
    }

    public void setPriority(ReprocessingPriority priority) {
        this.priority = priority;
    }
    
    public List<RejectedFileDto> getFiles() {
        return files;
    }

    public void setFiles(List<RejectedFileDto> files) {
        this.files = files;
    }
}
