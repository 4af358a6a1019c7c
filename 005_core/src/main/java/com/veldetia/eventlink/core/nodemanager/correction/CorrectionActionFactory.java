package com.veldetia.eventlink.core.nodemanager.correction;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.service.CorrectionService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract class factory for CorrectionAction objects.
 * This class in responsible for handling CorrectionAction objects.
 * This class enables CorrectionAction extension through inheritance.
 */
@ExcludeObfuscate
public abstract class CorrectionActionFactory {
    /**
     * Keyed by execution ID; putting a second action under the same ID replaces the first, and
     * getAction returns null for an ID never put.
     */
    private Map<Long, CorrectionAction> actions = new HashMap<Long, CorrectionAction>();

    private CorrectionService correctionService = null;

    /**
     * Gets correctionService associated with this CorrectionActionFactory object.
     * @return correction service
     */
    public CorrectionService getCorrectionService() {
        return correctionService;
    }

    /**
     * Sets correctionService associated with this CorrectionActionFactory object.
     * @param correctionService Correction service to be associated with this object
     */
    public void setCorrectionService(CorrectionService correctionService) {
        this.correctionService = correctionService;
    }

    /**
     * Gets CorrectionAction based on ID of execution made for correction.
     * @param executionID ID of execution
     * @return CorrectionAction associated with specified execution
     */
    public CorrectionAction getAction(long executionID) {
        return actions.get(executionID);
    }

    /**
     * Sets CorrectionAction and execution ID pair to available actions attribute.
     * @param executionID ID of execution
     * @param action CorrectionAction to be associated with given execution ID
     */
    public void putAction(long executionID, CorrectionAction action) {
        actions.put(executionID, action);
    }

    /**
     * Factory method for creating CorrectionAction object.
     * This factory method is responsible for creation and initialisation of new CorrectionAction object.
     * @param streamID Associated stream ID
     * @param nodeID Associated node ID
     * @param timeSlot Associated storage
     * @param executionID ID associated with execution made for correction
     * @return Newly created CorrectionAction object
     */
    public CorrectionAction createAction(long streamID, long nodeID, String timeSlot, long executionID) {
        // Subclasses choose the concrete action; this base method fills in stream, node, storage
        // and execution ID before the first init, so init can rely on them.
        CorrectionAction tmpAction = createCorrectionAction();
        tmpAction.setStreamID(streamID);
        tmpAction.setNodeID(nodeID);
        tmpAction.setStorage(timeSlot);
        tmpAction.setExecutionId(executionID);
        tmpAction.init();
        return tmpAction;
    }

    /**
     * Factory method for creating CorrectionAction object.
     * This factory method is responsible for creation and initialisation of new CorrectionAction object.
     * @param streamID Associated stream ID
     * @param nodeID Associated node ID
     * @param timeSlot Associated storage
     * @param executionID ID associated with execution made for correction
     * @param diagnosticLevel Diagnostic level to be used during correction
     * @return Newly created CorrectionAction object
     */
    public CorrectionAction createAction(long streamID, long nodeID, String timeSlot, long executionID, int diagnosticLevel) {
        // The five-argument overload builds on the four-argument one, so init runs once with
        // default diagnostics and again after the level is set; an init that is not safe to repeat
        // would break every longer overload.
        CorrectionAction tmpAction = createAction(streamID, nodeID, timeSlot, executionID);
        tmpAction.setDiagLvl(diagnosticLevel);
        tmpAction.init();
        return tmpAction;
    }

    /**
     * Factory method for creating CorrectionAction object.
     * This factory method is responsible for creation and initialisation of new CorrectionAction object.
     * @param streamID Associated stream ID
     * @param nodeID Associated node ID
     * @param timeSlot Associated storage
     * @param executionID ID associated with execution made for correction
     * @param diagnosticLevel Diagnostic level to be used during correction
     * @param storageSlots Time slots for correction
     * @return Newly created CorrectionAction object
     */
    public CorrectionAction createAction(long streamID, long nodeID, String timeSlot, long executionID, int diagnosticLevel, List<String> storageSlots) {
        // Time slots are applied on top of the action already initialised by the five-argument
        // overload, so init runs three times in total along this chain.
        CorrectionAction tmpAction = createAction(streamID, nodeID, timeSlot, executionID, diagnosticLevel);
        tmpAction.setTimeSlots(storageSlots);
        tmpAction.init();
        return tmpAction;
    }

    /**
     * Factory method for creating CorrectionAction object.
     * This factory method is responsible for creation and initialisation of new CorrectionAction object.
     * @param streamID Associated stream ID
     * @param nodeID Associated node ID
     * @param timeSlot Associated storage
     * @param executionID ID associated with execution made for correction
     * @param diagnosticLevel Diagnostic level to be used during correction
     * @param storageSlots Time slots for correction
     * @param highwaterMarks Files for correction
     * @return Newly created CorrectionAction object
     */
    public CorrectionAction createAction(long streamID, long nodeID, String timeSlot, long executionID, int diagnosticLevel, List<String> storageSlots, List<String> highwaterMarks) {
        // Files are set after time slots, so init runs four times along this chain; the order
        // matters only if init reads both lists.
        CorrectionAction tmpAction = createAction(streamID, nodeID, timeSlot, executionID, diagnosticLevel, storageSlots);
        tmpAction.setFiles(highwaterMarks);
        tmpAction.init();
        return tmpAction;
    }

    /**
     * Factory method for creating CorrectionAction object.
     * This factory method is responsible for creation and initialisation of new CorrectionAction object.
     * @param streamID Associated stream ID
     * @param nodeID Associated node ID
     * @param timeSlot Associated storage
     * @param executionID ID associated with execution made for correction
     * @param diagnosticLevel Diagnostic level to be used during correction
     * @param startSlotTime Start of the interval for correction
     * @param endSlotTime End of the interval for correction
     * @return Newly created CorrectionAction object
     */
    public CorrectionAction createAction(long streamID, long nodeID, String timeSlot, long executionID, int diagnosticLevel, long startSlotTime, long endSlotTime) {
        // This overload branches off the five-argument one rather than the time-slot one, so an
        // action made here never has its time slots or files set by the factory.
        CorrectionAction tmpAction = createAction(streamID, nodeID, timeSlot, executionID, diagnosticLevel);
        tmpAction.setStartSlotTime(startSlotTime);
        tmpAction.setEndSlotTime(endSlotTime);
        tmpAction.init();
        return tmpAction;
    }

    /**
     * Method for creating and returning CorrectionAction object to be used.
     * @return Newly created CorrectionAction object
     */
    @ExcludeObfuscate
    protected abstract CorrectionAction createCorrectionAction();

}
