/*
 * Stores and queries orders as seen by each executor host: a host order row ties an order to a
 * host, and order phase rows record that host's progress within the order. getNextOrders returns
 * orders that have no host order row for the host yet, so creating one with createHostOrder
 * removes the order from that list. getIncompleteOrders then returns the order while the row's end
 * time is still null. Phases are saved as a list, read back by order and host, and updated one at
 * a time.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.vo.HostOrderId;
import com.veldetia.eventlink.core.nodemanager.vo.HostOrderVO;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseId;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseVO;
import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

import java.util.List;

/**
 * DAO for modifying orders.
 */
@ExcludeObfuscate
public class OrderDaoImpl extends AbstractDao implements OrderDao
{
    @Override
    public void addOrderPhases(List<OrderPhaseVO> phases) throws DaoException
    {
        super.save(phases);
    }


    @Override
    public void createHostOrder(HostOrderVO hostOrderVO) throws DaoException
    {
        super.save(hostOrderVO);
    }


    @SuppressWarnings("unchecked")
    @Override
    public List<OrderPhaseVO> getMilestonePhases(long orderID, String targetID) throws DaoException
    {
        StringBuilder hql = new StringBuilder();
        // Matches phases of the order by target and the fixed type MILESTONE across every host,
        // since host is not filtered, and applies no ordering.
        hql.append("from ")
                .append(OrderPhaseVO.class.getName())
                .append(" nl ")
                .append("where nl.id.orderId = ?1 ")
                .append("and nl.targetId = ?2 ")
                .append("and nl.type = ?3");
        return (List<OrderPhaseVO>) super.find(hql.toString(), orderID, targetID, "MILESTONE");
    }


    @Override
    public HostOrderVO getHostOrder(long orderID, String host) throws DaoException
    {
        HostOrderVO ho = new HostOrderVO();
        // The key holds both order id and host, so each host has its own row for the same order.
        HostOrderId hoId = new HostOrderId();
        hoId.setHost(host);
        hoId.setOrderId(orderID);
        ho.setId(hoId);
        Object obj = super.load(HostOrderVO.class, hoId);
        return obj == null ? null : (HostOrderVO) obj;
    }


    @SuppressWarnings("unchecked")
    @Override
    public List<OrderPhaseVO> getOrderPhases(long orderID, String host) throws DaoException
    {
        StringBuilder hql = new StringBuilder();
        // Rows come back sorted by phase id, so callers see a host's phases in sequence.
        hql.append("from ")
                .append(OrderPhaseVO.class.getName())
                .append(" op ")
                .append("where op.id.orderId = ?1 ")
                .append("and op.id.host = ?2 order by op.id.phaseId");
        return (List<OrderPhaseVO>) super.find(hql.toString(), orderID, host);
    }


    @SuppressWarnings("unchecked")
    @Override
    public List<OrderVO> getNextOrders(String host) throws DaoException
    {
        StringBuilder hql = new StringBuilder();
        // The subquery lists the orders this host already has a row for, and an order counts as
        // next only if it is absent there; results are sorted by order id ascending.
        hql.append("from ").append(OrderVO.class.getName()).append(" o")
                .append(" where o.orderId not in (select ho.id.orderId from ")
                .append(HostOrderVO.class.getName()).append(" ho")
                .append(" where ho.id.host = ?1) order by o.orderId");

        return (List<OrderVO>) super.find(hql.toString(), host);
    }


    @SuppressWarnings("unchecked")
    @Override
    public List<OrderVO> getIncompleteOrders(String host) throws DaoException
    {
        StringBuilder hql = new StringBuilder();
        // The inner join returns only orders this host has a row for whose end time is unset, so
        // orders the host has not started are excluded.
        hql.append("select o from ").append(OrderVO.class.getName()).append(" o, ")
                .append(HostOrderVO.class.getName()).append(" ho")
                .append(" where o.orderId = ho.id.orderId")
                .append(" and ho.id.host = ?1")
                .append(" and ho.endTimeGMT is null")
                .append(" order by o.orderId");
        return (List<OrderVO>) super.find(hql.toString(), host);
    }


    @Override
    public OrderPhaseVO getOrderPhase(long orderID, String host, long orderPhaseID) throws DaoException
    {
        OrderPhaseVO op = new OrderPhaseVO();
        // All three parts, order id, host and phase id, are needed to address a single phase.
        OrderPhaseId opId = new OrderPhaseId();
        opId.setOrderId(orderID);
        opId.setHost(host);
        opId.setPhaseId(orderPhaseID);
        op.setId(opId);
        Object obj = super.load(OrderPhaseVO.class, opId);
        return obj == null ? null : (OrderPhaseVO) obj;
    }


    @Override
    public void updateHostOrder(HostOrderVO hostOrderVO) throws DaoException
    {
        super.update(hostOrderVO);
    }


    @Override
    public void updateOrderPhase(OrderPhaseVO orderPhaseVO) throws DaoException
    {
        super.update(orderPhaseVO);
    }

}
