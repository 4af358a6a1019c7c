/*
 * Turns a stored order value object into an Order of the matching kind. Building each kind is left
 * to a concrete factory, with one abstract method per kind. getOrder parses the type name and
 * dispatches on it, rejecting names it cannot handle. getInvalidOrder builds the fallback order,
 * copies the record's properties into it and tries to store its host order.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.order.Order.Type;
import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

@ExcludeObfuscate
public abstract class OrderFactory {

    /**
     * Only picks and builds the subclass; unlike getInvalidOrder, it copies no properties from
     * orderVO.
     */
    public Order getOrder(final OrderVO orderVO) throws OrderException {
        Type type = null;
        try {
            // valueOf matches names exactly and by case, so "stop_stream" fails. A null type name
            // throws NullPointerException, which this catch does not handle.
            type = Type.valueOf(orderVO.getType());
        } catch (IllegalArgumentException e) {
            throw new OrderException(new ELMessage("NODEMANAGER00037", orderVO.getType()));
        }

        // Each branch maps one Type constant to its factory method. A constant with no branch
        // falls through to the final error.
        if (type == Type.ABORT_ORDER) {
            return createAbortOrder();
        } else if (type == Type.SETTINGS) {
            return createChangeSettingsOrder();
        } else if (type == Type.CHANGE_STREAM_NAME) {
            return createChangeStreamNameOrder();
        } else if (type == Type.COPY_NODE_DATA) {
            return createCopyNodeDataOrder();
        } else if (type == Type.DELETE_NODE_LOG) {
            return createDeleteNodeLogOrder();
        } else if (type == Type.DELETE_STREAM) {
            return createDeleteStreamOrder();
        } else if (type == Type.DISABLE_NODE) {
            return createDisableNodeOrder();
        } else if (type == Type.ENABLE_NODE) {
            return createEnableNodeOrder();
        } else if (type == Type.HIDE_STREAM) {
            return createHideStreamOrder();
        } else if (type == Type.KILL_NODE) {
            return createKillNodeOrder();
        } else if (type == Type.RECONFIGURE_STREAM) {
            return createReconfigureStreamOrder();
        } else if (type == Type.REPROCESS) {
            return createReprocessOrder();
        } else if (type == Type.RESTART_NODE) {
            return createRestartNodeOrder();
        } else if (type == Type.RESTART_STREAM) {
            return createRestartStreamOrder();
        } else if (type == Type.RUN_SCHEDULE) {
            return createRunScheduleOrder();
        } else if (type == Type.START_STREAM) {
            return createStartStreamOrder();
        } else if (type == Type.STOP_STREAM) {
            return createStopStreamOrder();
        } else if (type == Type.TAKE_OFFLINE) {
            return createTakeOfflineOrder();
        } else if (type == Type.RECONFIGURE_SYSTEMCONFIG) {
            return createReconfigSystemConfigOrder();
        } else if (type == Type.RECONFIGURE_HOSTPORTS) {
            return createReconfigHostPortsOrder();
        } else if (type == Type.RECONFIGURE_HOSTDIRECTORIES) {
            return createReconfigHostDirectoriesOrder();
        } else if (type == Type.START_LOOKUP_SERVER) {
            return createStartLookupServerOrder();
        } else if (type == Type.STOP_LOOKUP_SERVER) {
            return createStopLookupServerOrder();
        } else {
            // Reached for INVALID, which has no branch above. It gives the same message code as an
            // unparsable name, with the raw type string as its argument.
            throw new OrderException(new ELMessage("NODEMANAGER00037", orderVO.getType()));
        }
    }

    /**
     * Always returns an order. setProperties turns an unknown type into INVALID, and create stores
     * a NOTSTARTED record. If setProperties throws, create is skipped, so the returned order may
     * have no stored record.
     */
    public Order getInvalidOrder(final OrderVO orderVO) {
        Order order = createInvalidOrder();
        try {
            order.setProperties(orderVO);
            order.create();
        } catch (OrderException e) {
            // the order is returned even if it could not be stored
        }
        return order;
    }

    /**
     * Each abstract method returns the subclass for one Type, and the concrete factory decides how
     * that order is built and wired.
     */
    @ExcludeObfuscate
    protected abstract AbortOrder createAbortOrder();

    @ExcludeObfuscate
    protected abstract ChangeSettingsOrder createChangeSettingsOrder();

    @ExcludeObfuscate
    protected abstract ChangeStreamNameOrder createChangeStreamNameOrder();

    @ExcludeObfuscate
    protected abstract CopyNodeDataOrder createCopyNodeDataOrder();

    @ExcludeObfuscate
    protected abstract DeleteNodeLogOrder createDeleteNodeLogOrder();

    @ExcludeObfuscate
    protected abstract DeleteStreamOrder createDeleteStreamOrder();

    @ExcludeObfuscate
    protected abstract DisableNodeOrder createDisableNodeOrder();

    @ExcludeObfuscate
    protected abstract EnableNodeOrder createEnableNodeOrder();

    @ExcludeObfuscate
    protected abstract HideStreamOrder createHideStreamOrder();

    @ExcludeObfuscate
    protected abstract KillNodeOrder createKillNodeOrder();

    @ExcludeObfuscate
    protected abstract ReconfigureStreamOrder createReconfigureStreamOrder();

    @ExcludeObfuscate
    protected abstract ReprocessOrder createReprocessOrder();

    @ExcludeObfuscate
    protected abstract RestartNodeOrder createRestartNodeOrder();

    @ExcludeObfuscate
    protected abstract RestartStreamOrder createRestartStreamOrder();

    @ExcludeObfuscate
    protected abstract RunScheduleOrder createRunScheduleOrder();

    @ExcludeObfuscate
    protected abstract StartStreamOrder createStartStreamOrder();

    @ExcludeObfuscate
    protected abstract StopStreamOrder createStopStreamOrder();

    @ExcludeObfuscate
    protected abstract TakeOfflineOrder createTakeOfflineOrder();

    @ExcludeObfuscate
    protected abstract ReconfigSystemConfigOrder createReconfigSystemConfigOrder();

    @ExcludeObfuscate
    protected abstract ReconfigHostPortsOrder createReconfigHostPortsOrder();

    @ExcludeObfuscate
    protected abstract ReconfigHostDirectoriesOrder createReconfigHostDirectoriesOrder();

    /**
     * Called only by getInvalidOrder.
     */
    @ExcludeObfuscate
    protected abstract InvalidOrder createInvalidOrder();

    @ExcludeObfuscate
    protected abstract StartLookupServerOrder createStartLookupServerOrder();

    @ExcludeObfuscate
    protected abstract StopLookupServerOrder createStopLookupServerOrder();

}
