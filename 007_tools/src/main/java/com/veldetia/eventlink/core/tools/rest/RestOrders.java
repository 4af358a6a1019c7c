/*
 * Sends order requests to the server through an ElResourceFactory and maps the replies for
 * OrderService callers. Reads are JSON GETs typed by the two GenericType constants. Orders are
 * created by posting a flat string map whose "type" names an OrderType. The two post methods
 * answer false when OrderNotFoundException is thrown and wrap any other failure in one
 * ToolException.
 */
package com.veldetia.eventlink.core.tools.rest;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.OrderService;
import com.veldetia.eventlink.services.PagedDto;
import com.veldetia.eventlink.services.orders.OrderDto;
import com.veldetia.eventlink.services.orders.OrderPhaseDto;
import com.veldetia.eventlink.services.orders.OrderType;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

public class RestOrders implements OrderService {

    private ElResourceFactory resourceFactory;
    /**
     * Anonymous subclasses keep the generic element types, so the JSON reader can build
     * PagedDto<OrderDto> and List<OrderPhaseDto>.
     */
    private static final GenericType<PagedDto<OrderDto>> ORDER_LIST_TYPE = new GenericType<PagedDto<OrderDto>>() {};
    private static final GenericType<List<OrderPhaseDto>> ORDER_PHASE_LIST_TYPE = new GenericType<List<OrderPhaseDto>>() {};
    
    public RestOrders(ElResourceFactory resourceFactory) {
        this.resourceFactory = resourceFactory;
    }

    @Override
    public List<OrderDto> getOrders() {
        MultivaluedMapImpl queryParams = new MultivaluedMapImpl();
        queryParams.putSingle("_sortFields", "orderId");
        queryParams.putSingle("_sortDirections", "ASC");
        // Only the items of the returned page are handed back, sorted by orderId ascending as the
        // query asks.
        PagedDto<OrderDto> dto = resourceFactory.forGetJson((MultivaluedMap) queryParams).get(ORDER_LIST_TYPE);
        return dto.getItems();
    }
    
    @Override
    public List<OrderPhaseDto> getOrderPhases(Long orderId) {
        // Long.toString unboxes orderId, so a null id throws NullPointerException before any
        // request; 42 gives the path "/42/phases".
        return resourceFactory.forGetJson("/" + Long.toString(orderId) + "/phases").get(ORDER_PHASE_LIST_TYPE);
    }

    @Override
    public boolean abortOrder(int orderID) throws ToolException {
        try {
            Map<String, String> abortOptions = new HashMap<>();
            abortOptions.put("type", OrderType.ABORT_ORDER.name());
            abortOptions.put("orderId", String.valueOf(orderID));
            resourceFactory.forPostJson("").post(abortOptions);
            return true;
        } catch (OrderNotFoundException ex) {
            return false;
        } catch (Throwable ex) {
            throw new ToolException(new ELMessage("SYSTEMTOOLS54003"));
        }
    }

    @Override
    public boolean deleteLogOrder(int numberOfDays) throws ToolException {
        try {
            Map<String, String> deleteLogOrder = new HashMap<>();
            deleteLogOrder.put("type", OrderType.DELETE_NODE_LOG.name());
            // Sent as text like every value in the posted map, e.g. 30 becomes "30".
            deleteLogOrder.put("numberOfDays", Integer.toString(numberOfDays));
            resourceFactory.forPostJson("").post(deleteLogOrder);
            return true;
        } catch (OrderNotFoundException ex) {
            return false;
        } catch (Throwable ex) {
            throw new ToolException(new ELMessage("SYSTEMTOOLS54003"));
        }
    }
}
