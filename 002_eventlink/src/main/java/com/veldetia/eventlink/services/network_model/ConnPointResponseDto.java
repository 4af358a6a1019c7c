/*
 * Collects connection-point ids into two sets, one for fine points and one for duplicated points.
 * Because they are sets, adding the same id twice keeps one copy.
 */
package com.veldetia.eventlink.services.network_model;

import java.util.HashSet;
import java.util.Set;

public class ConnPointResponseDto {
    Set<String> fineConnPoints = new HashSet<String>();
    Set<String> duplicatedConnPoints = new HashSet<String>();
    public void addFineConnPoint(String connId)
    {
        fineConnPoints.add(connId);
    }
    public void addDuplicatedConnPoint(String connId)
    {
        duplicatedConnPoints.add(connId);
    }
    public Set<String> getFineConnPoints() {
        return fineConnPoints;
    }
    /**
     * Replaces the set itself, so later addFineConnPoint calls write into the caller's set. The
     * duplicated-point setter behaves the same way.
     */
    public void setFineConnPoints(Set<String> fineConnPoints) {
        this.fineConnPoints = fineConnPoints;
    }
    public Set<String> getDuplicatedConnPoints() {
        return duplicatedConnPoints;
    }
    public void setDuplicatedConnPoints(Set<String> duplicatedConnPoints) {
        this.duplicatedConnPoints = duplicatedConnPoints;
    }
}
