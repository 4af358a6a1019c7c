/*
 * Groups worker definitions into detached, edited and new lists. All three lists are null until
 * set, so callers must handle null before iterating. The setters keep the given lists by
 * reference.
 */
package com.veldetia.eventlink.services.network_model;

import java.util.List;

public class WorkerConnectionDto {
    /**
     * Nothing here keeps the three lists disjoint, so the same worker may appear in more than one.
     */
    private List<WorkerDefinitionDto> detachedWorkers;
    private List<WorkerDefinitionDto> editedWorkers;
    private List<WorkerDefinitionDto> newWorkers;

    public List<WorkerDefinitionDto> getDetachedWorkers() {
        return detachedWorkers;
    }
    public void setDetachedWorkers(List<WorkerDefinitionDto> detachedWorkers) {
        this.detachedWorkers = detachedWorkers;
    }
    public List<WorkerDefinitionDto> getEditedWorkers() {
        return editedWorkers;
    }
    public void setEditedWorkers(List<WorkerDefinitionDto> editedWorkers) {
        this.editedWorkers = editedWorkers;
    }
    public List<WorkerDefinitionDto> getNewWorkers() {
        return newWorkers;
    }
    public void setNewWorkers(List<WorkerDefinitionDto> newWorkers) {
        this.newWorkers = newWorkers;
    }
}
