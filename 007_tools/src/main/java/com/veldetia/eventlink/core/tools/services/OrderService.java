package com.veldetia.eventlink.core.tools.services;

import com.veldetia.eventlink.services.orders.OrderDto;
import com.veldetia.eventlink.services.orders.OrderPhaseDto;

import java.util.List;

/**
 * Lists the orders and their phases, and gives the orders that are not about one stream.
 */
public interface OrderService {

    public List<OrderDto> getOrders();

    public List<OrderPhaseDto> getOrderPhases(Long orderId);

    /**
     * The order id is an int here, whereas getOrderPhases takes a Long id.
     */
    public boolean abortOrder(int orderId);

    public boolean deleteLogOrder(int numberOfDays);
}
