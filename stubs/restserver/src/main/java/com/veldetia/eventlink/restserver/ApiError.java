/*
 * Stand-in for the EventLink REST back end (the server of the web UI, which is not in this
 * repository): the error answers of the API as the tools' ResponseValidator reads them.
 */
package com.veldetia.eventlink.restserver;

import com.veldetia.eventlink.core.common.misc.ELException;
import com.veldetia.eventlink.core.common.misc.ELRuntimeException;
import com.veldetia.eventlink.services.ErrorCode;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * An answer 422 whose JSON body holds the error code under "code" and the fields of that code.
 */
public class ApiError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> body = new HashMap<String, Object>();

    public ApiError(ErrorCode code) {
        super(code.name());
        body.put("code", code.name());
    }

    public ApiError with(String field, Object value) {
        body.put(field, value);
        return this;
    }

    private static Response answer(Map<String, Object> body) {
        return Response.status(422).type(RestServer.JSON).entity(body).build();
    }

    /**
     * The order or check that the database services refused, with their messages as its text.
     */
    private static Response refusal(String messages) {
        return answer(new ApiError(ErrorCode.INVALID_DATA).with("message", messages.trim()).body);
    }

    @Provider
    public static class Mapper implements ExceptionMapper<ApiError> {
        @Override
        public Response toResponse(ApiError error) {
            return answer(error.body);
        }
    }

    @Provider
    public static class RefusalMapper implements ExceptionMapper<ELRuntimeException> {
        @Override
        public Response toResponse(ELRuntimeException e) {
            return refusal(e.toString());
        }
    }

    @Provider
    public static class DatabaseRefusalMapper implements ExceptionMapper<ELException> {
        @Override
        public Response toResponse(ELException e) {
            return refusal(e.toString());
        }
    }
}
