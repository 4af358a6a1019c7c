/*
 * Carries one order from the order service as JSON: its id, type, two info texts, the stream and
 * node names, and the per-host states. Unknown properties are skipped, so extra server fields such
 * as a timestamp are read without error.
 */
package com.veldetia.eventlink.services.orders;

import com.veldetia.eventlink.id.OrderId;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An order as listed by the order service: its type, the stream or node it acts on, and one
 * HostOrderDto for each host it runs on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderDto {
    /**
     * A typed id that the tests read from a bare number in the JSON, such as 9 becoming
     * OrderId(9).
     */
    private OrderId orderId;
    private String type;
    private String info1;
    private String info2;
    private String streamName;
    private String nodeName;
    /**
     * Starts as an empty list, so JSON without hostOrders leaves it empty rather than null. It
     * becomes null only if setHostOrders is given null.
     */
    private List<HostOrderDto> hostOrders = new ArrayList<HostOrderDto>();

    public OrderId getOrderId() {
        return orderId;
    }

    public void setOrderId(OrderId orderId) {
        this.orderId = orderId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInfo1() {
        return info1;
    }

    public void setInfo1(String info1) {
        this.info1 = info1;
    }

    public String getInfo2() {
        return info2;
    }

    public void setInfo2(String info2) {
        this.info2 = info2;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public List<HostOrderDto> getHostOrders() {
        return hostOrders;
    }

    public void setHostOrders(List<HostOrderDto> hostOrders) {
        this.hostOrders = hostOrders;
    }
}
