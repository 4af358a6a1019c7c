/*
 * Sends the REST DTOs through a Jackson 1.x ObjectMapper in its default setup and back, using one
 * mapper per test instance. The cases check that typed ids are written as bare JSON values and
 * read back as equal ids, and that unknown properties are skipped. They also check that paged
 * results and nested DTOs are rebuilt, and that ResponseDto keeps its old and new pairs and its
 * set of required data.
 */
package com.veldetia.eventlink.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldetia.eventlink.common.NodeParam;
import com.veldetia.eventlink.common.ParamFlags;
import com.veldetia.eventlink.common.ParamValueType;
import com.veldetia.eventlink.id.ConnectionPointId;
import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.id.OrderId;
import com.veldetia.eventlink.id.StreamGroupId;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.services.network_model.WorkerDefinitionDto;
import com.veldetia.eventlink.services.orders.OrderDto;
import com.veldetia.eventlink.services.streams.StreamDto;
import com.veldetia.eventlink.services.streams.StreamGroupBasicInfoDto;
import com.veldetia.eventlink.services.streams.StreamState;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.junit.Test;

/**
 * The DTOs as the tools' REST client reads them: jersey-json's POJOMappingFeature, that is a
 * Jackson 1.x ObjectMapper in its default configuration.
 */
public class RestJsonTest {

    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void streamPageCarriesTypedIdsAsBareValues() throws Exception {
        StreamDto stream = new StreamDto(new StreamId(42), "billing", new StreamVersionId(7), 3, new Date(0), StreamState.RUNNING);
        stream.setStreamGroup(new StreamGroupBasicInfoDto(new StreamGroupId(5), "group", new Date(0), "root", null));
        // PagedDto wraps the one stream with its paging numbers. The text search checks that
        // StreamId 42 and StreamVersionId 7 are written as plain numbers, not as objects.
        String json = mapper.writeValueAsString(new PagedDto<StreamDto>(Arrays.asList(stream), 1, 0, 1));
        assertTrue(json, json.contains("\"streamId\":42") && json.contains("\"activeVersionId\":7"));

        // The TypeReference keeps the generic item type, so the items come back as StreamDto
        // rather than as maps.
        PagedDto<StreamDto> page = mapper.readValue(json, new TypeReference<PagedDto<StreamDto>>() {});
        StreamDto back = page.getItems().get(0);
        assertEquals(new StreamId(42), back.getStreamId());
        assertEquals(new StreamVersionId(7), back.getActiveVersionId());
        assertEquals(new StreamGroupId(5), back.getStreamGroup().getGroupId());
        assertEquals(StreamState.RUNNING, back.getState());
        assertEquals(1, page.getTotalAmount());
    }

    @Test
    public void idsReadFromStringsAndCompareByTypeAndValue() throws Exception {
        // The id arrives as the string "42" and still equals StreamId(42), and unknownField is
        // skipped instead of failing the read.
        StreamDto stream = mapper.readValue("{\"streamId\":\"42\",\"unknownField\":1}", StreamDto.class);
        assertEquals(new StreamId(42), stream.getStreamId());
        // the tools key their caches by id
        Map<StreamId, String> byId = new HashMap<StreamId, String>();
        byId.put(new StreamId(42), "billing");
        assertEquals("billing", byId.get(stream.getStreamId()));
        // Id.equals compares classes, so ids of different types are unequal even when their values
        // match.
        assertFalse(new StreamId(42).equals(new NodeId(42)));

        // A string-valued id is written as a quoted string, unlike the numeric stream id.
        WorkerDefinitionDto worker = new WorkerDefinitionDto(new ConnectionPointId("cp-1"), 3, "w1");
        String json = mapper.writeValueAsString(worker);
        assertTrue(json, json.contains("\"connPointId\":\"cp-1\""));
        assertEquals(new ConnectionPointId("cp-1"), mapper.readValue(json, WorkerDefinitionDto.class).getConnPointId());
    }

    @Test
    public void orderPageFromServerText() throws Exception {
        // Server-style text with properties the DTOs lack, orderGivenAt and host, which
        // ignoreUnknown lets through.
        String json = "{\"pages\":1,\"page\":0,\"totalAmount\":1,\"items\":[{\"orderId\":9,\"type\":\"START_STREAM\","
                + "\"streamName\":\"billing\",\"orderGivenAt\":0,\"hostOrders\":[{\"host\":\"h1\",\"status\":\"DONE\"}]}]}";
        PagedDto<OrderDto> page = mapper.readValue(json, new TypeReference<PagedDto<OrderDto>>() {});
        OrderDto order = page.getItems().get(0);
        assertEquals(new OrderId(9), order.getOrderId());
        assertEquals("billing", order.getStreamName());
        assertEquals("DONE", order.getHostOrders().get(0).getStatus());

        // The library version stays the raw text, patch included, and uid is read from a JSON
        // number.
        List<LibDto> libs = mapper.readValue("[{\"name\":\"lib\",\"version\":\"1.2.3 p1\",\"uid\":12}]",
                new TypeReference<List<LibDto>>() {});
        assertEquals(12, libs.get(0).getUid());
        assertEquals("1.2.3 p1", libs.get(0).getVersion());
    }

    @Test
    public void responseCarriesOldAndNewValues() throws Exception {
        ResponseDto response = new ResponseDto();
        response.getRequiredData().addAll(Arrays.asList(ResponseDto.DataType.PARAMETERS, ResponseDto.DataType.SCHEDULES));
        // The old side of a parameter pair is a whole NodeParam, while the new side is only the
        // new value text.
        NodeParam old = new NodeParam("timeout", "10", "root", ParamFlags.NONE, ParamValueType.ANY, "*,*", "seconds");
        response.setNodeParameters(Collections.singletonMap("reader",
                Arrays.asList(new ResponseDto.DataPair<NodeParam, String>(old, "20"))));
        response.setNodeSchedules(Collections.singletonMap("reader", new ResponseDto.DataPair<String, String>("* * * * *", "0 * * * *")));

        // DataPair is written as key and value, which its JsonCreator constructor reads back, so
        // getOld and getNew return the same sides after the round trip.
        ResponseDto back = mapper.readValue(mapper.writeValueAsString(response), ResponseDto.class);
        ResponseDto.DataPair<NodeParam, String> param = back.getNodeParameters().get("reader").get(0);
        assertEquals("10", param.getOld().getValue());
        assertEquals("20", param.getNew());
        assertEquals("0 * * * *", back.getNodeSchedules().get("reader").getNew());
        assertTrue(back.isRequired(ResponseDto.DataType.PARAMETERS));
        // HOST was never added, so it is not required; setNotRequired then removes PARAMETERS from
        // the set that came back.
        assertFalse(back.isRequired(ResponseDto.DataType.HOST));
        back.setNotRequired(ResponseDto.DataType.PARAMETERS);
        assertFalse(back.isRequired(ResponseDto.DataType.PARAMETERS));
    }
}
