/*
 * Checks an HTTP response from a Jersey client and turns any failure into an exception carrying an
 * ELMessage code. validateResponse picks the status class with statusFamily. A 2xx response
 * passes, and 1xx, 3xx and codes outside 100–599 are only logged. Any 4xx other than 422, and
 * every 5xx, throws ToolException. A 422 body is read as a JSON map whose "code" field selects the
 * exception. That body is buffered first, because getErrorCode and the default branch reread it as
 * text through getResponseAsString. Stream validation errors in the map are flattened into one
 * message by createStreamValidationErrorMessage.
 */
package com.veldetia.eventlink.core.tools.rest;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ObjectUtils;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.tools.dblib.AlreadyInstalledException;
import com.veldetia.eventlink.core.tools.dblib.ReconfigurationNeededException;
import com.veldetia.eventlink.core.tools.misc.RuntimeToolsException;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.services.ErrorCode;
import com.veldetia.eventlink.services.orders.OrderType;
import com.veldetia.eventlink.services.streams.StreamValidationError;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.GenericType;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

public class ResponseValidator {
    /**
     * Shared by the INVALID_EL_PACKAGE and INVALID_XML branches, which differ only in the map
     * field they pass as the detail.
     */
    private static final String UNABLE_TO_IMPORT_PACKAGE = "SYSTEMTOOLS55012";
    
    /**
     * One of the three message codes handleInvalidNodeStatus picks from, by the orderType the
     * server reports.
     */
    private static final String ENABLE_NODE_FAILED = "SYSTEMTOOLS54006";
    private static final String RESTART_NODE_FAILED = "SYSTEMTOOLS54010";
    private static final String DISABLE_NODE_FAILED = "SYSTEMTOOLS54009";
    /**
     * Named after the runtime class, so a subclass logs under its own name.
     */
    private Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * Reads the response exception message and validates it.
     * @param response The client response object.
     * @throws AlreadyInstalledException If we get 422 and the package version already exists in the database.
     * @throws PackageException If we get 422 and a package component is missing or the stream is invalid.
     */
    public void validateResponse(ClientResponse response) throws AlreadyInstalledException, PackageException {
        // Returning normally means the response is accepted; every rejection is an exception, so
        // callers get no result value to check.
        int httpStatus = response.getStatus();
        log.fine(String.format("Response code: %s", httpStatus));
        // statusFamily maps any code by integer division, listed or not; for example 499/100 = 4
        // gives CLIENT_ERROR.
        switch (statusFamily(response.getStatus())) {
            case SUCCESSFUL:
                break; //OK 2xx
            case CLIENT_ERROR:
                handleClientError(response);
                break;
            case SERVER_ERROR:
                handleErrorResponse(response);
                break;
            case INFORMATIONAL:
            case REDIRECTION:
                log.warning(String.format("Unexpected server response code: %s. Assuming it is ok", httpStatus));
                break;
            // Reached for OTHER, that is statuses below 100 or from 600 up, e.g. 600/100 = 6; the
            // response is logged and then accepted like a success.
            default:
                    log.fine(String.format("Response: %s", response.toString()));
                    log.warning(String.format("Invalid server response code: %s.", httpStatus));
                    break;
        }
    }
    
    private void handleClientError(ClientResponse response) {
        // Only 422 has a JSON body with an error code to parse; any other 4xx, e.g. 404, becomes
        // the generic client error with the response's text form as detail.
        if (response.getStatus() != 422) { //422 carries an EL exception
            log.log(Level.INFO, "REST client error: " + response.toString());
            throw new ToolException(new ELMessage("SYSTEMTOOLS74001", response.toString())); //REST_Client_error
        }
        handleElExceptionResponse(response);
    }

    /**
     * Every 5xx is thrown, also one that ClientResponse.Status does not list.
     */
    private void handleErrorResponse(ClientResponse response) {
        log.log(Level.INFO, "REST server error: " + response.toString());
        throw new ToolException(new ELMessage("SYSTEMTOOLS74002", response.toString())); //REST_Server_error
    }


    private void handleElExceptionResponse(ClientResponse response) {
        // Buffering lets getResponseAsString reset the input stream and read the body a second
        // time after getEntity has parsed it; without it the error texts built in getErrorCode and
        // the default branch could not include the body.
        response.bufferEntity();
        Map<String, Object> responseMap = response.getEntity(new GenericType<Map<String, Object>>() {});
        // Throws RuntimeToolsException before any branch runs when the code is absent or unknown,
        // so errorCode is never null in the switch.
        ErrorCode errorCode = getErrorCode(response, responseMap);
        // name and version are read up front for the package branches; the
        // STREAM_VERSION_ALREADY_MONITORED and UNSUPPORTED_EL_VERSION branches reuse version as
        // well.
        String name = (String) responseMap.get("name");
        String version = (String) responseMap.get("version");
        // Every branch ends in a throw, directly or inside handleInvalidData or
        // handleInvalidNodeStatus, so a 422 never returns normally; the breaks after those two
        // calls are not reached.
        switch (errorCode) {
            case APPLICATION_MISSING:
                log.log(Level.INFO, "Application + {0} {1} is missing.", new Object[]{name, version});
                throw new PackageException(new ELMessage("SYSTEMTOOLS58014", name, version));
            case CONFIGURATION_MISSING:
                log.log(Level.INFO, "Configuration + {0} {1} is missing.", new Object[]{name, version});
                throw new PackageException(new ELMessage("SYSTEMTOOLS58015", name, version));
            case LIBRARY_MISSING:
                log.log(Level.INFO, "Library + {0} {1} is missing.", new Object[]{name, version});
                throw new PackageException(new ELMessage("SYSTEMTOOLS58026", name, version));
            case VERSION_ALREADY_IN_DB:
                log.log(Level.INFO, "Package + {0} {1} already exists in the data base", new Object[]{name, version});
                // A separate exception type lets callers tell an already stored version apart from
                // the PackageException cases above.
                throw new AlreadyInstalledException(new ELMessage("SYSTEMTOOLS58025", name, version));
            case STREAM_VALIDATION_FAILED:
                // The server sends a list of maps, each with an "errorCode" and the fields that
                // code uses, such as "nodeName" or "linkName".
                List<Map<String, String>> errors = (List<Map<String, String>>) responseMap.get("errors");
                log.log(Level.INFO, "Stream validation failed. Errors: {0}", new Object[]{errors});
                throw new PackageException(new ELMessage("SYSTEMTOOLS56009", createStreamValidationErrorMessage(errors)));//Stream_Validation_Failed
            case ORDER_NOT_FOUND:
                log.log(Level.INFO, "Order could not be found from database with provided order ID");
                // Carries no details; RestOrders catches it to answer false when the order does
                // not exist.
                throw new OrderNotFoundException();
            case STREAM_RECONFIGURATION_NEEDED:
                log.log(Level.INFO, "Stream is in an unmonitored state. No orders can be given until the stream is in a monitored state (e.g. started).");
                throw new ReconfigurationNeededException();
            case INVALID_DATA:
                handleInvalidData(responseMap);
                break;
            case STREAM_INVALID_STATE:
                String streamName = (String) responseMap.get("streamName");
                String streamState = (String) responseMap.get("streamState");
                log.log(Level.INFO, "Unexpected stream state: " + streamState);
                // Stream name and state go into the exception itself instead of an ELMessage.
                throw new InvalidStreamStateException(streamName, streamState);
            case INCORRECT_STOP_TYPE:
                // Expected and supplied stop types go only to the log; the user message carries
                // just the node id.
                log.log(Level.INFO, "Attempted to stop a node using invalid stop type: expected {0}, given {1}", new String[]{String.valueOf(responseMap.get("expected")), String.valueOf(responseMap.get("supplied"))});
                throw new ToolException(new ELMessage("SYSTEMTOOLS54020", String.valueOf(responseMap.get("nodeId"))));
            case INVALID_NODE_STATUS:
                handleInvalidNodeStatus(responseMap);
                break;
            case INVALID_EL_PACKAGE:
                String message = (String) responseMap.get("message");
                throw new ToolException(new ELMessage(UNABLE_TO_IMPORT_PACKAGE, message));
            case INVALID_XML:
                String failure = (String) responseMap.get("validationFailure");
                throw new ToolException(new ELMessage(UNABLE_TO_IMPORT_PACKAGE, failure));
            case STREAM_NAME_NOT_FOUND:
                // A (String) cast leaves a missing field as null, while String.valueOf turns a
                // missing field into the text "null"; the branches below use the cast for text
                // fields and valueOf for ids that may arrive as numbers.
                throw new ToolException(new ELMessage("SYSTEMTOOLS72023", (String) responseMap.get("streamName")));
            case STREAM_NAME_AND_VERSION_NOT_FOUND:
                throw new ToolException(new ELMessage("SYSTEMTOOLS72024", (String) responseMap.get("streamName"), String.valueOf(responseMap.get("streamVersion"))));
            case STREAM_ID_NOT_FOUND:
                throw new ToolException(new ELMessage("SYSTEMTOOLS72025", String.valueOf(responseMap.get("streamId"))));
            case STREAM_ID_AND_VERSION_NOT_FOUND:
                throw new ToolException(new ELMessage("SYSTEMTOOLS72026", String.valueOf(responseMap.get("streamId")), String.valueOf(responseMap.get("streamVersion"))));
            case STREAM_VERSION_ID_NOT_FOUND:
                throw new ToolException(new ELMessage("SYSTEMTOOLS72027", getStreamVersionIdAsString(responseMap.get("streamVersionId"))));
            
            // Reported as a stream validation failure with a fixed sentence, so it shares the
            // message code of the STREAM_VALIDATION_FAILED branch.
            case BASE_STREAM_NOT_FOUND:
                String streamId = String.valueOf(responseMap.get("streamId"));
                log.log(Level.CONFIG, "Base stream not found. Errors: {0}", new Object[]{streamId});
                throw new PackageException(new ELMessage("SYSTEMTOOLS56009", "Base stream with ID " + streamId + " does not exist."));
            case MISSING_PACKAGE_FILE:
                String fileName = (String) responseMap.get("fileName");
                // The doubled quotes are the MessageFormat escape, so the log shows the file name
                // in single quotes; the message gets an empty string as its second argument.
                log.log(Level.INFO, "Package file ''{0}'' is missing.", fileName);
                throw new PackageException(new ELMessage("SYSTEMTOOLS58032", fileName, ""));
                
            case PROCESS_STREAM_NOT_FOUND:
                throw new ToolException(new ELMessage("SYSTEMTOOLS57002", (String)responseMap.get("streamName")));
            case WS_STREAM_NOT_FOUND:
                throw new ToolException(new ELMessage("SYSTEMTOOLS72019", getStreamVersionIdAsString(responseMap.get("streamVersionId"))));
            case STREAM_VERSION_ALREADY_MONITORED:
                throw new ToolException(new ELMessage("SYSTEMTOOLS72015", version));
            case STREAM_ALREADY_EXISTS:
                throw new ToolException(new ELMessage("SYSTEMTOOLS72007", (String)responseMap.get("streamName"), String.valueOf(responseMap.get("existingStreamId"))));
            case STREAM_VERSION_ALREADY_IN_WS:
                throw new ToolException(new ELMessage("SYSTEMTOOLS72009"));
            case STREAM_STATE_UNRESOLVED:
                throw new ToolException(new ELMessage("SYSTEMTOOLS72008", String.valueOf(responseMap.get("streamId"))));
            case HOST_NOT_FOUND:
                throw new ToolException(new ELMessage("SYSTEMTOOLS72016", (String)responseMap.get("host")));
            case INVALID_HOST_STATE:
                throw new ToolException(new ELMessage("SYSTEMTOOLS72017", (String)responseMap.get("hostName"), String.valueOf(responseMap.get("state")), String.valueOf(responseMap.get("expectedState"))));
            case NODE_NOT_FOUND:
                throw new ToolException(new ELMessage("SYSTEMTOOLS72010", String.valueOf(responseMap.get("nodeId"))));
            case NODE_VERSION_NOT_FOUND:
                throw new ToolException(new ELMessage("SYSTEMTOOLS72022", getNodeVersionIdAsString(responseMap.get("nodeVersionId"))));
            case NODE_INACTIVE:
                throw new ToolException(new ELMessage("SYSTEMTOOLS72011", String.valueOf(responseMap.get("nodeId"))));
            case NODE_HELP_NOT_FOUND:
                throw new ToolException(new ELMessage("SYSTEMTOOLS72021", (String)responseMap.get("filename"), String.valueOf(responseMap.get("nodeComponentId"))));
            case INCORRECT_DOCUMENTATION_PATH:
                throw new ToolException(new ELMessage("SYSTEMTOOLS72018"));
            case MISSING_PARAMETERS:
                throw new ToolException(new ELMessage("SYSTEMTOOLS72020", (String)responseMap.get("message")));
            case UNSUPPORTED_EL_VERSION:
                throw new ToolException(new ELMessage("SYSTEMTOOLS71004", version));
            case LOOKUP_TABLE_ALREADY_LOCKED:
                log.log(Level.INFO, "Lookup tables locked by another process, import or export cannot be done until the lock(s) are removed.");
                throw new ToolException(new ELMessage("SYSTEMTOOLS63000", "Table(s) locked by other process."));
            // All lookup table and lookup server codes share one message and show only the
            // server's "message" text.
            case LOOKUP_TABLE_RELOAD_FAILED:
            case LOOKUP_TABLE_MASS_RELOAD_FAILED:
            case LOOKUP_TABLE_CANCEL_RELOAD_FAILED:
            case LOOKUP_TABLE_NAME_UNKNOWN:
            case LOOKUP_SERVER_NAME_UNKNOWN:
            case LOOKUP_SERVER_ACTIVE:
            case LOOKUP_SERVER_INACTIVE:
            case LOOKUP_SERVER_INCORRECT:
            case LOOKUP_SERVER_LS_ADMIN_UNDEFINED:
            case LOOKUP_SERVER_LS_ADMIN_CMD_FAILED:
            case LOOKUP_SERVER_INTERNAL_ERROR:
            case LOOKUP_COMPANIES_NOT_SET_UP:
            case LOOKUP_SERVER_NAME_RESERVED:
            case LOOKUP_SERVER_PORT_RESERVED:
            case LOOKUP_SERVER_NO_TABLES:
                String msg = (String)responseMap.get("message");
                log.log(Level.INFO, "Lookup server error: " + msg);
                throw new ToolException(new ELMessage("SYSTEMTOOLS63006", msg));
            default:
                // Reached for codes ErrorCode knows but this switch does not map. msg is first the
                // log line with the whole body, then reused for the server's "message" field; with
                // no message the detail is the code name followed by a single space.
                msg = String.format("Unmapped error code %s. Response: %s", errorCode, getResponseAsString(response));
                log.log(Level.INFO, msg);
                msg = (String)responseMap.get("message");
                throw new ToolException(new ELMessage("SYSTEMTOOLS74000", errorCode + " " + (msg == null ? "" : msg)));
        }
        
    }
    
    /**
     * orderType must be a valid OrderType name. If it is missing or unknown, valueOf throws before
     * any ToolException is built. The node id is shown as the other handlers show it, without the
     * digit grouping that the message format gives a number.
     */
    private void handleInvalidNodeStatus(Map<String, Object> responseMap) throws ToolException {
        String nodeId = String.valueOf(responseMap.get("nodeId"));
        OrderType orderType = OrderType.valueOf((String)responseMap.get("orderType"));
        if (orderType == OrderType.DISABLE_NODE) {
            throw new ToolException(new ELMessage(DISABLE_NODE_FAILED, nodeId));
        } else if (orderType == OrderType.RESTART_NODE) {
            throw new ToolException(new ELMessage(RESTART_NODE_FAILED, nodeId));
        } else if (orderType == OrderType.ENABLE_NODE) {
            throw new ToolException(new ELMessage(ENABLE_NODE_FAILED, nodeId));
        } else {
            throw new ToolException(new ELMessage("SYSTEMTOOLS74000", "The status of the node with ID " + nodeId + " is unknown."));
        }
    }

    /**
     * Always throws; an INVALID_DATA response without a "message" field still produces the generic
     * code, with a fixed fallback text.
     */
    private void handleInvalidData(Map<String, Object> responseMap) throws ToolException {
        String message = (String)responseMap.get("message");
        if (message == null) {
            message = "Unknown internal error.";
        }
        log.log(Level.INFO, "Unexcepted error: " + message);
        throw new ToolException(new ELMessage("SYSTEMTOOLS74000", message));
    }
    
    /**
     * Reads the "code" field and resolves it with ErrorCode.forCode; a missing field and a value
     * forCode returns null for both end in RuntimeToolsException quoting the whole body, not a
     * ToolException.
     */
    private ErrorCode getErrorCode(ClientResponse response, Map<String, ? extends Object> responseMap) {
        String errorCodeStr = (String) responseMap.get("code");
        if (errorCodeStr == null) {
            String responseAsStr = getResponseAsString(response);
            throw new RuntimeToolsException("Server error does not contain error code: " + responseAsStr);
        }
        ErrorCode errorCode = ErrorCode.forCode(errorCodeStr);
        if (errorCode == null) {
            String responseAsStr = getResponseAsString(response);
            String msg = String.format("Server returned unknown error code: %s. Entire response: %s", errorCodeStr, responseAsStr);
            throw new RuntimeToolsException(msg);
        }

        return errorCode;
    }

    /**
     * Rewinds the buffered body and reads it as a String, so bufferEntity must have run first. An
     * IOException is not thrown on but returned as text, since the result only feeds error
     * messages.
     */
    private String getResponseAsString(ClientResponse response) {
        try {
            response.getEntityInputStream().reset();
            return response.getEntity(String.class);
        } catch (IOException e) {
            return "CLIENT ERROR: Cannot convert the response to string. Exception: " + e.getMessage();
        }
    }

    /**
     * Joins one part per error with a newline and a space between parts, none before the first; an
     * empty list gives "". For APP_IS_MISSING with nodeName n1 the part is "Application is
     * missing. Node name: n1". An errorCode that enumOrNull does not resolve is shown raw,
     * followed by ". " and the whole field map.
     */
    private String createStreamValidationErrorMessage(List<Map<String, String>> errors) {
        StringBuilder builder = new StringBuilder();
        boolean firstError = true;
        for (Map<String, String> errorFields : errors) {
            String errorCodeStr = errorFields.get("errorCode");
            StreamValidationError errorCode = ObjectUtils.enumOrNull(StreamValidationError.class, errorCodeStr);
            if (!firstError) {
                builder.append("\n ");
            }
            if (errorCode != null) {
                builder.append(toUiMessage(errorCode)).append(" ");
                builder.append(toErrorDetails(errorCode, errorFields));
            } else {
                builder.append(errorCodeStr).append(". ").append(errorFields.toString());
            }
            firstError = false;
        }
        return builder.toString();
    }

    /**
     * Builds the detail after the UI sentence from the fields each code uses; a field absent from
     * the map shows as "null". STREAM_IS_EMPTY and ILLEGAL_STREAM_NAME add nothing, leaving a
     * trailing space; any other code, EMPTY_STREAM_NAME among them, shows the full map.
     */
    private String toErrorDetails(StreamValidationError code, Map<String, String> errorParams) {
        String nodeName = errorParams.get("nodeName");
        String linkName = errorParams.get("linkName");
        switch (code) {
            case APP_IS_MISSING:
            case LIB_IS_MISSING:
            case CFG_IS_MISSING:
            case COLLECTOR_WITH_NO_SOURCE_ID:
            case DISTRIBUTOR_HAS_OUTPUT_LINK:
            case COLLECTOR_HAS_INPUT_LINK:
            case DISTRIBUTOR_WITH_NO_DESTINATION_ID:
                return "Node name: " + nodeName;
            case UNCONNECTED_OUTPUT_LINK:
                return String.format("Node: %s, link name: %s", nodeName, linkName);
            case INVALID_PARAMETER_VALUE:
                String paramName = errorParams.get("paramName");
                return String.format("Node: %s, parameter: %s", nodeName, paramName);
            case MEMORY_LINK_GOING_TO_DIFFERENT_HOST:
                String readingNodeName = errorParams.get("readingNodeName");
                return String.format("Source node: %s, target node: %s, link name: %s", nodeName, readingNodeName, linkName);
            case STREAM_IS_EMPTY:
            case ILLEGAL_STREAM_NAME:
                return "";
            default:
                return errorParams.toString();
        }
    }

    /**
     * Codes without a sentence here fall back to the enum's toString.
     */
    private String toUiMessage(StreamValidationError code) {
        switch (code) {
            case APP_IS_MISSING:
                return "Application is missing.";
            case CFG_IS_MISSING:
                return "Configuration is missing.";
            case LIB_IS_MISSING:
                return "Library is missing.";
            case COLLECTOR_WITH_NO_SOURCE_ID:
                return "Collector has no source ID.";
            case COLLECTOR_HAS_INPUT_LINK:
                return "Collector has an input link.";
            case DISTRIBUTOR_HAS_OUTPUT_LINK:
                return "Distributor has an output link.";
            case MEMORY_LINK_GOING_TO_DIFFERENT_HOST:
                return "Memory link is going to a different host.";
            case DISTRIBUTOR_WITH_NO_DESTINATION_ID:
                return "Distributor has no destination ID.";
            case UNCONNECTED_OUTPUT_LINK:
                return "Unconnected output link.";
            case INVALID_PARAMETER_VALUE:
                return "Invalid parameter value.";
            case ILLEGAL_STREAM_NAME:
                return "Stream name contains illegal characters.";
            case STREAM_IS_EMPTY:
                return "Stream is empty.";
            case EMPTY_STREAM_NAME:
                return "Stream name is empty.";
            default:
                return code.toString();
        }
    }
    
   /**
    * Classes by the hundreds digit using integer division; a negative status such as -1 gives 0
    * and so OTHER.
    */
   private static Response.Status.Family statusFamily(final int statusCode) {
        switch (statusCode / 100) {
            case 1:
                return Response.Status.Family.INFORMATIONAL;
            case 2:
                return Response.Status.Family.SUCCESSFUL;
            case 3:
                return Response.Status.Family.REDIRECTION;
            case 4:
                return Response.Status.Family.CLIENT_ERROR;
            case 5:
                return Response.Status.Family.SERVER_ERROR;
            default:
                return Response.Status.Family.OTHER;
        }
    }
   
   /**
    * The JSON reader gives the id as its bare number.
    */
   private String getStreamVersionIdAsString(Object streamVersionId) {
       return String.valueOf(streamVersionId);
   }
   
   /**
    * Like getStreamVersionIdAsString, a missing id becomes the text "null" instead of failing.
    */
   private String getNodeVersionIdAsString(Object nodeVersionId) {
       return String.valueOf(nodeVersionId);
   }
    

}
