/*
 * Starts or stops a named lookup server by running a shell script, and maps the script's exit
 * status to order success or failure. setLookupServerProperties checks the two order parameters,
 * server name first and host name second. executeLookupServer builds and runs the START or STOP
 * command. The event loader must be set before validation, because validation failures raise
 * events. isThisHostOrder matches the stored host name against this host, and init and analyse
 * have no work.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.nodemanager.event.EventLoader;
import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class LookupServerOrder extends Order {

    /**
     * Chooses the script in executeLookupServer. Its lowercase name, such as "start", appears in
     * messages and logs.
     */
    enum Type {
        START, STOP
    }

    private Logger logger = Logger.getLogger(getClass().getName());
    
    private String lookupServerName;
    private String hostName;
    private String command;
    private EventLoader eventLoader;
    /**
     * Exit code of the last script run; only 0 counts as success.
     */
    private int status;
    
    @Override
    public void setEventLoader(EventLoader eventLoader) {
        this.eventLoader = eventLoader;
    }

    public LookupServerOrder() {
    }
    
    @Override
    public void analyse() throws OrderException { 
        /* Nothing to do here. Implement abstract method. */
    }

    @Override
    public void init() throws OrderInitException {
        /* Nothing to do here. Implement abstract method. */
    }
    
    @Override
    public boolean isThisHostOrder() throws OrderException {
        // Exact, case-sensitive match, unlike HostOrder. While hostName is still null this returns
        // false.
        if (host.equals(hostName)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void printStartTraceLog() {
        // Uses "L" as the trace-log level, while the other methods write "E" and "I" entries.
        traceLog.log("Executing '" + type + "' order (ID: " + orderID + ").", "L");
    }

    protected void setLookupServerProperties(Type type, OrderVO orderVO) throws OrderException {
        super.setProperties(orderVO);
        // There are four branches, each with its own message code: both parameters missing, name
        // missing, host missing, or both present. Each failure records an error event, a trace
        // entry and a severe log before throwing. Only null is rejected, so an empty string counts
        // as given.
        if (orderVO.getParameter1() == null && orderVO.getParameter2() == null) {
            ELMessage elMessage = new ELMessage("NODEMANAGER12001", type.name().toLowerCase(),
                    orderVO.getParameter1(), orderVO.getParameter2());
            eventLoader.addEvent(elMessage, 'E', new Date());
            traceLog.log("Error setting order properties. Invalid lookup server name and host name.", "E");
            logger.severe("The parameters of the order are invalid. Retry giving the order and make sure that the lookup server name and host name are given correctly.");
            throw new OrderException(elMessage);
        } else if (orderVO.getParameter1() == null) {
            ELMessage elMessage = new ELMessage("NODEMANAGER12002", type.name().toLowerCase());
            eventLoader.addEvent(elMessage, 'E', new Date());
            traceLog.log("Error setting order property. Invalid lookup server name.", "E");
            logger.severe("The parameter lookup server name of the order is invalid. Retry giving the order and make sure that the lookup server name is given correctly.");
            throw new OrderException(elMessage);
        } else if (orderVO.getParameter2() == null) {
            lookupServerName = orderVO.getParameter1();
            // The name is stored before this message is built, so the missing-host error can
            // include it.
            ELMessage elMessage = new ELMessage("NODEMANAGER12003", type.name().toLowerCase(), lookupServerName);
            eventLoader.addEvent(elMessage, 'E', new Date());
            traceLog.log("Error setting order property. Invalid host name.", "E");
            logger.severe("The parameter host name of the order is invalid. Retry giving the order and make sure that the host name is given correctly.");
            throw new OrderException(elMessage);
        }  else {
            lookupServerName = orderVO.getParameter1();
            hostName = orderVO.getParameter2();
            logger.log(Level.INFO, "Successfully set properties. Lookup server name: " + lookupServerName + ", host name: " + hostName);
        }
    }

    protected void executeLookupServer(Type type) throws OrderException {
        start();
        printStartTraceLog();
        switch (type) {
        case START:
            // START adds -d. The name is shell-quoted because the whole command goes to sh -c as a
            // single string.
            command = "lookup_server_startup -N " + shellQuote(lookupServerName) +" -d";
            break;
        case STOP:
            command = "lookup_server_shutdown -N " + shellQuote(lookupServerName);
            break;
        default:
            break;
        }
        // The script directory comes from EVENTLINK_HOME with every "/base" removed. For example,
        // /opt/el/base gives /opt/el/lookup_server3/bin/.
        String[] cmd = { "sh", "-c", System.getenv("EVENTLINK_HOME").replace("/base", "") + "/lookup_server3/bin/" + command };
        String outputString = null;
        Process p = null;
        BufferedReader br = null;
        StringBuilder output = null;
        try {
            p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // The error stream is merged into the output, which is read fully before the process
            // is awaited.
            output = new StringBuilder();
            String line;
            // Each line gets the platform line separator added back, so the captured text keeps
            // its line breaks in the log.
            while ((line = br.readLine()) != null) {
                output.append(line + System.getProperty("line.separator"));
            }
            outputString = output.toString();
            status = p.waitFor();
            // Only status 0 is success. Any other status becomes a plain Exception, which goes
            // through the same failure handling as I/O and interruption errors.
            if (status == 0) {
                finishSuccess();
                eventLoader.addEvent(new ELMessage("NODEMANAGER12000", type.name(), lookupServerName), 'I', new Date());
                traceLog.log("Successfully executed Lookup Server '" + type + " lookup server' order (ID: " + orderID
                        + ").", "I");
                logger.info("Successfully " + type.name().toLowerCase() + " lookup server " + lookupServerName + " on host "
                        + hostName + ". " + getLogOutput(outputString));
            } else {
                throw new Exception("Return status: " + status);
            }
        } catch (OrderException e) {
            finishFailed();
            logExecuteException(type, outputString, e);
        } catch (IOException e) {
            finishFailed();
            logExecuteException(type, outputString, e);
        } catch (InterruptedException e) {
            finishFailed();
            logExecuteException(type, outputString, e);
        } catch (Exception e) {
            finishFailed();
            logExecuteException(type, outputString, e);
        }
    }

    public String getLookupServerName() {
        return lookupServerName;
    }

    public void setLookupServerName(String lookupServerName) {
        this.lookupServerName = lookupServerName;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
    
    /* Wraps a value in single quotes so the shell treats it as one literal argument. */
    private String shellQuote(String value) {
        // For example, it's becomes 'it'\''s': the quote closes, an escaped quote follows, then
        // quoting reopens. A null value becomes 'null' through String.valueOf.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
    
    private String getLogOutput(String outputString) {
        // Returns an empty string for null or empty output, so log lines don't get an empty Output
        // section.
        String logOutput = "";
        if (outputString != null && outputString.length() > 0) {
            logOutput = "Output: " + System.getProperty("line.separator") + outputString;
        }
        return logOutput;
    }
    
    private void logExecuteException(Type type, String outputString, Exception e) throws OrderException {
        String logOutput = getLogOutput(outputString);
        ELMessage elMessage = new ELMessage("NODEMANAGER12004", type.name(), lookupServerName);
        // The trace entry names the order, for example START_LOOKUP_SERVER, and the exception
        // class. The full exception and captured output go to the severe log.
        traceLog.log("Fail to execute '" + type + "_LOOKUP_SERVER' order (ID: " + orderID + "). " + e.getClass().getName()
                + " thrown.", "E");
        logger.log(Level.SEVERE,
                "Fail to execute " + type.name().toLowerCase() + " lookup server " + lookupServerName + " on host " + hostName
                + ". " + logOutput, e);
        throw new OrderException(elMessage);
    }

}
