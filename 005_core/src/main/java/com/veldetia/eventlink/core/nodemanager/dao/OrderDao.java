package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.vo.HostOrderVO;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseVO;
import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

import java.util.List;

/**
 * DAO for modifying orders.
 */
public interface OrderDao
{
    /**
     * Gets list of orders that have not been executed by the given executor host.
     *
     * @param host
     *            executor host
     * @return order list
     */
    List<OrderVO> getNextOrders(String host) throws DaoException;


    /**
     * Gets list of orders that have not finished executing by the given executor host.
     *
     * @param host
     *            executor host
     * @return order list
     */
    List<OrderVO> getIncompleteOrders(String host) throws DaoException;


    /**
     * Adds order phases.
     *
     * @param orderPhaseVOs
     *            order phase VOs
     */
    void addOrderPhases(List<OrderPhaseVO> orderPhaseVOs) throws DaoException;


    /**
     * Looks up the per-host record of an order by order id and host together.
     */
    HostOrderVO getHostOrder(long orderID, String host) throws DaoException;


    /**
     * Returns the phases one host recorded for an order.
     */
    List<OrderPhaseVO> getOrderPhases(long orderID, String host) throws DaoException;


    /**
     * Stores a new per-host order record; getNextOrders stops returning that order for the host
     * once this row exists.
     */
    void createHostOrder(HostOrderVO hostOrderVO) throws DaoException;


    /**
     * Writes changes to an existing per-host order record.
     */
    void updateHostOrder(HostOrderVO hostOrderVO) throws DaoException;


    /**
     * Looks up a single phase by order, host and phase id.
     */
    OrderPhaseVO getOrderPhase(long orderID, String host, long orderPhaseID) throws DaoException;


    void updateOrderPhase(OrderPhaseVO orderPhaseVO) throws DaoException;


    /**
     * Returns phases of type MILESTONE for an order and a target, across all hosts.
     */
    List<OrderPhaseVO> getMilestonePhases(long orderID, String targetID) throws DaoException;
}
