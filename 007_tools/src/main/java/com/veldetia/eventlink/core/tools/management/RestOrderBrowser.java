/*
 * Lists orders from the order service as fixed-width text rows, one per order, holding ID, type,
 * combined host status, stream name and node name. getData widens the stream-name column to the
 * longest stream name and stores the resulting format, which generateTitle then reuses for the
 * header row. So getData must run first, and the format is only set when at least one order was
 * returned.
 */
package com.veldetia.eventlink.core.tools.management;

import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.OrderService;
import com.veldetia.eventlink.id.OrderId;
import com.veldetia.eventlink.services.orders.HostOrderDto;
import com.veldetia.eventlink.services.orders.OrderDto;
import com.veldetia.eventlink.services.orders.OrderPhaseDto;

import java.util.ArrayList;
import java.util.List;

public class RestOrderBrowser extends AbstractOrderBrowser{
	
	private OrderService orderService;
	private String format;
	
	public static final int orderStreams = 1;
	public static final int orderPhases = 2;
	public static final int orderHosts = 3;


	private String id = "ID";
	private String type = "Type";
	private String status = "Status";
	private String streamName = "Stream name";
	private String nodeName = "Node name";
	
	/**
	 * Header labels, in the same column order as each data row built in getData.
	 */
	private String [] args = {id, type, status, streamName, nodeName};
	
	public RestOrderBrowser(OrderService orderService){
		this.orderService = orderService;
	}
	
	@Override
	public List<String> getData() throws ToolException{
		List<OrderDto> monitoredOrders = new ArrayList<OrderDto>();
		List<String> lines = new ArrayList<String>();
		List<String[]> unformattedLines = new ArrayList<String[]>();
		// Minimum stream-name column width; a longer stream name only widens it.
		int longestStreamNameLength=23;
		
		monitoredOrders = orderService.getOrders();
		// An empty order list returns no lines and leaves the format unset.
		if (monitoredOrders.isEmpty()){
			return lines;
		}
		
		for (OrderDto orderDto : monitoredOrders) {
			int streamNameLength = getStreamNameLength(orderDto);
			if(streamNameLength>longestStreamNameLength)
				longestStreamNameLength = streamNameLength;
			
			// Each host order's status is collected in order and passed to the inherited
			// getStatus, which reduces them to the single status shown.
			String status = getStatus(changeHostOrderToString(orderDto.getHostOrders()));
			// Null stream and node names become empty strings, so the printf call gets no nulls.
			String [] args = new String[]{""+orderDto.getOrderId().getValue(), orderDto.getType(), status,
					orderDto.getStreamName()==null ? "" : orderDto.getStreamName(),orderDto.getNodeName()==null ? "" : orderDto.getNodeName()};
			unformattedLines.add(args);
		}
		// Built after the loop because the width depends on every row. For example, stream names
		// of lengths 10 and 30 give a width of 30.
		format = "%->6s %->10s %->10s %->"+longestStreamNameLength+"s %->23s";
		for (String[] unformattedLine : unformattedLines) {
			lines.add(formatString(format, unformattedLine));
		}
		
		return lines;
	}
	
	@Override
	public PhaseBrowser getPhaseBrowser(OrderId orderId) {
		List<OrderPhaseDto> phases = orderService.getOrderPhases(orderId.getValue());
		return new RestPhaseBrowser(phases);
	}
	
	

	@Override
	public String generateTitle() {
		title = formatString(format, args);
		return title;
	}
	
	/**
	 * A format error yields an empty string instead of an exception.
	 */
	private String formatString(String format, String[] args){
		try {
			return StringUtil.printf(format, args);
		} catch (InvalidFormatException e) {
		}
		return "";
	}
	
	/**
	 * A null stream name counts as length 0, so it never widens the column.
	 */
	private int getStreamNameLength(OrderDto orderDto){
		if(orderDto.getStreamName()!=null)
			return orderDto.getStreamName().length();
		return 0;
	}
	
	private List<String> changeHostOrderToString(List<HostOrderDto> hosts){
		List<String> hostList = new ArrayList<>();
		for(HostOrderDto host : hosts){
			hostList.add(host.getStatus());
		}
		return hostList;
	}


	
	

}
