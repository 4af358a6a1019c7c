/*
 * Implements OrderService against the database through DBOrderLoader. It reads stream orders and
 * their phases into DTOs, and it requests actions by inserting new order rows instead of changing
 * existing ones. Each method creates its own loader and wraps any DBException in a ToolException
 * with a SYSTEMTOOLS message code. Rows written here are stamped with the current time and the
 * local user name.
 */
package com.veldetia.eventlink.core.tools.common;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.dblib.DBOrderLoader;
import com.veldetia.eventlink.core.tools.dblib.structs.DBOrder;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.OrderService;
import com.veldetia.eventlink.id.OrderId;
import com.veldetia.eventlink.services.orders.HostOrderDto;
import com.veldetia.eventlink.services.orders.OrderDto;
import com.veldetia.eventlink.services.orders.OrderPhaseDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbOrders implements OrderService {
  private static final String orderAbort = "ABORT_ORDER";
  private static final String deleteLog = "DELETE_NODE_LOG";

  private String userName;

  /**
   * Read once from the user.name system property; every order row this instance adds carries it.
   */
  public DbOrders() {
    this.userName = System.getProperty("user.name");
  }

  @Override
  public List<OrderDto> getOrders() {
    DBOrderLoader orderLoader = new DBOrderLoader();

    List<DBStruct> retStreamOrdersList = new ArrayList<DBStruct>();

    try {
      retStreamOrdersList = orderLoader.loadStreamOrders();
    } catch (DBException e) {
      throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS54001"));
    }

    // The loader returns one row per host of an order, and rows are merged by orderID so each
    // order appears once. For example, three rows with orderID 7 give one OrderDto with three
    // HostOrderDto entries, whose type and info fields come from the first row.
    Map<Long, OrderDto> orderDtos = new HashMap<Long, OrderDto>();

    for (DBStruct orderStruct : retStreamOrdersList) {

      long orderId = (long) orderStruct.getInt("orderID");//$NON-NLS-1$
      OrderDto found = orderDtos.get(orderId);

      HostOrderDto hostOrder = new HostOrderDto();
      hostOrder.setStatus(orderStruct.getString("status"));//$NON-NLS-1$

      if (found != null) {
        found.getHostOrders().add(hostOrder);
      } else {
        OrderDto neW = new OrderDto();
        neW.getHostOrders().add(hostOrder);
        neW.setOrderId(new OrderId(orderStruct.getInt("orderID")));//$NON-NLS-1$
        neW.setType(orderStruct.getString("type"));//$NON-NLS-1$
        neW.setInfo1(orderStruct.getString("info1"));//$NON-NLS-1$
        neW.setInfo2(orderStruct.getString("info2"));//$NON-NLS-1$

        orderDtos.put(neW.getOrderId().getValue(), neW);
      }

    }

    // The values come from a HashMap, so the returned orders are not sorted by id.
    return new ArrayList<OrderDto>(orderDtos.values());
  }

  @Override
  public List<OrderPhaseDto> getOrderPhases(Long orderId) {
    DBOrderLoader orderLoader = new DBOrderLoader();

    List<DBStruct> retOrderPhasesList = new ArrayList<DBStruct>();

    try {
      // The Long id is narrowed to int for the loader, so values outside the int range wrap
      // around.
      retOrderPhasesList = orderLoader.loadOrderPhases(orderId.intValue());
    } catch (DBException e) {
      throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS54002"));
    }

    List<OrderPhaseDto> phases = new ArrayList<OrderPhaseDto>();

    for (DBStruct phase : retOrderPhasesList) {
      OrderPhaseDto dto = new OrderPhaseDto();
      dto.setType(phase.getString("type"));//$NON-NLS-1$
      dto.setHost(phase.getString("host"));//$NON-NLS-1$
      dto.setStatus(phase.getString("status"));//$NON-NLS-1$
      dto.setInfo1(phase.getString("info1"));//$NON-NLS-1$
      dto.setInfo2(phase.getString("info2"));//$NON-NLS-1$
      phases.add(dto);
    }

    return phases;
  }

  @Override
  public boolean abortOrder(int orderID) throws ToolException {

    DBOrderLoader orderLoader = new DBOrderLoader();

    DBOrder retOrder = new DBOrder();

    try {
      retOrder = orderLoader.getOrder(orderID);
    } catch (DBException e) {
      throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS54001"));
    }

    // An unknown order id returns false and writes nothing. Otherwise an ABORT_ORDER row is added
    // that names the target order in parameter1 and copies its stream id and info1.
    if (retOrder == null) {
      return false;
    } else {

      DBOrder order = new DBOrder();
      order.type = orderAbort;
      order.streamID = retOrder.streamID;
      order.orderGivenAt = new Date();
      order.parameter1 = "" + orderID;
      order.parameter2 = null;
      order.user = userName;
      order.info1 = retOrder.info1;
      try {
        orderLoader.addOrder(order);
        return true;
      } catch (DBException e) {
        throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS54003"));
      }
    }

  }

  /**
   * Adds a DELETE_NODE_LOG order with no stream and the day count as text in parameter1. It
   * returns true once the insert succeeds and never returns false.
   */
  @Override
  public boolean deleteLogOrder(int numberOfDays) throws ToolException {
    DBOrderLoader orderLoader = new DBOrderLoader();

    DBOrder order = new DBOrder();
    order.type = deleteLog;
    order.streamID = null;
    order.orderGivenAt = new Date();
    order.parameter1 = "" + numberOfDays;
    order.parameter2 = null;
    order.user = userName;

    try {
      orderLoader.addOrder(order);
      return true;
    } catch (DBException e) {
      e.printStackTrace();
      throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS54003"));
    }
  }

}
