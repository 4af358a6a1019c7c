/*
 * Pairs an order id with named result parameters of type T, built up by addParameter and read back
 * through a read-only view.
 */
package com.veldetia.eventlink.services.orders;

import com.veldetia.eventlink.id.OrderId;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OrderResponse<T> {
    private OrderId orderId;
    private Map<String, T> parameters = new HashMap<String, T>();

    public OrderResponse() {
    }

    public OrderResponse(OrderId orderId) {
        this.orderId = orderId;
    }

    public OrderId getOrderId() {
        return orderId;
    }

    public void setOrderId(OrderId orderId) {
        this.orderId = orderId;
    }

    public Map<String, T> getParameters() {
        // The view is live: later additions show through it, while writes to it throw
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(parameters);
    }

    public void addParameter(String key, T val) {
        parameters.put(key, val);
    }

    public void setParameters(Map<String, T> params) {
        // Stores the given map itself, so later addParameter calls write into that same map.
        parameters = params;
    }
}
