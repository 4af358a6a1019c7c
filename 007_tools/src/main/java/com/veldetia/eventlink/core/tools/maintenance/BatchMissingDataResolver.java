/*
 * Fills in data that a package needs but lacks, without asking the user, using a replacement host
 * name and two flags fixed at construction. resolve reads what the DataHandler reports as required
 * and checks host names against the HostBrowser. It then writes the results back through the
 * handler's setters, so setHandler must be called before resolve. Host checks throw
 * PackageException when a host cannot be resolved.
 */
package com.veldetia.eventlink.core.tools.maintenance;

import com.veldetia.eventlink.common.NodeParam;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.services.ResponseDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * BatchMissingDataResolver class resolves missing data in the package by replacing hosts by a predefined host or overwrite existing hosts, parameters or schedules. 
 * Missing hosts are resolved by replacing them by the hostname from the option parameter.
 * Parameters and schedules can be overwritten depending on the given options.
 */
public class BatchMissingDataResolver implements MissingDataResolver {
    
    /**
     * When null or empty, validateOld requires each old host to be known to the HostBrowser.
     */
    private String replacingHostName;
    private boolean replaceParameters;
    private boolean replaceSchedulings;
    private HostBrowser hostBrowser;
    private DataHandler dataHandler;

    
    public BatchMissingDataResolver(HostBrowser hostBrowser, String replacingHostName, boolean replaceParameters, boolean replaceSchedulings){
        this.replacingHostName = replacingHostName;
        this.replaceParameters = replaceParameters;
        this.replaceSchedulings = replaceSchedulings;
        this.hostBrowser = hostBrowser;
    }
    

    @Override
    public DataHandler getHandler() {
        return dataHandler;
    }

    
    @Override
    public void setHandler(DataHandler dataHandler) {
        this.dataHandler = dataHandler;
    }
    
    /*
     * Missing data is resolved by replacing some values or data by given hostname or overwriting them.
     */
    @Override
    public void resolve() {
        // Validation runs before setDefaultHost, so a failing check throws without changing the
        // handler's default host.
        if (dataHandler.isRequired(ResponseDto.DataType.HOST)) { 
            validateHosts(replacingHostName, dataHandler.getOldDefaultHost());
            dataHandler.setDefaultHost(replacingHostName);
        }
        if (dataHandler.isRequired(ResponseDto.DataType.HOSTS)) {
            // Node hosts are only rewritten when a replacement name was given; otherwise they stay
            // as the handler holds them.
            if (replacingHostName != null) {
                dataHandler.setNodeHosts(getReplacingHosts(dataHandler.getOldNodeHosts()));
            }
        }
        // With the flag false and parameters required, the handler receives, for each node, the
        // names taken from each pair's old NodeParam.
        if (!replaceParameters) {
            if (dataHandler.isRequired(ResponseDto.DataType.PARAMETERS)) {
                dataHandler.setNodeParameters(overwriteNodeParams(dataHandler.getOldNodeParameters()));
            }
        }

        if (!replaceSchedulings) {
            if (dataHandler.isRequired(ResponseDto.DataType.SCHEDULES)) {
                dataHandler.setNodeSchedules(overwriteNodeSchedules(dataHandler.getOldNodeSchedules()));
            }
        }
    }

    /**
     * Keeps the node keys and reduces each list of old/new parameter pairs to the old parameter
     * names, e.g. node n1 with pairs for timeout and retries maps to [timeout, retries].
     */
    private Map<String, List<String>> overwriteNodeParams(Map<String,List<ResponseDto.DataPair<NodeParam,String>>> nodeParameters) {
        Map<String,List<String>> modifiedParams = new HashMap<String, List<String>>();
        for (String nodeName : nodeParameters.keySet()) {
            modifiedParams.put(nodeName, new ArrayList<String>());

            for ( ResponseDto.DataPair<NodeParam, String>  pair : nodeParameters.get(nodeName)) {
                NodeParam param = pair.getOld();
                modifiedParams.get(nodeName).add(param.getName());
            }
        }
        
        return modifiedParams;
    }
    
    /**
     * Returns the names of nodes whose old schedule is non-null and non-empty; a node whose old
     * value is null or empty is left out.
     */
    private List<String> overwriteNodeSchedules(Map<String, ResponseDto.DataPair<String, String>> nodeSchedules) {
        List<String> modifiedSchedules = new ArrayList<String>();
        for (String nodeName : nodeSchedules.keySet()) {
            ResponseDto.DataPair<String, String> valuePair = nodeSchedules.get(nodeName);
            String oldValue = valuePair.getOld();
            if (oldValue!= null && !oldValue.isEmpty()) {
                modifiedSchedules.add(nodeName);
            }
        }
        
        return modifiedSchedules;
    }
    
    /**
     * Maps every node to the single replacement host, e.g. {n1=h1, n2=h2} becomes {n1=hx, n2=hx}.
     * validateNew runs after the loop, so the replacement is checked once, even when the map is
     * empty.
     */
    private Map<String, String> getReplacingHosts(Map<String, String> oldNodeHosts) {
        Map<String,String> newHosts = new HashMap<String, String>();
        for (String nodeName : oldNodeHosts.keySet()) {
            validateOld(replacingHostName, oldNodeHosts.get(nodeName));
            newHosts.put(nodeName, replacingHostName);
        }
        validateNew(replacingHostName);
        
        return newHosts;
    }
        
    private void validateHosts(String hostName, String oldHost) {
        validateOld(hostName, oldHost);
        validateNew(hostName);
    }

    private void validateNew(String hostName) {
        if (!hostBrowser.exists(hostName)) {
            throw new PackageException(new ELMessage("SYSTEMTOOLS53033", hostName));
        }
    }

    /**
     * Fails only when no replacement name is available and the old host is also unknown to the
     * HostBrowser; with a replacement name the old host is not checked.
     */
    private void validateOld(String hostName, String oldHost) {
        if (((hostName == null || hostName.isEmpty()) && !(hostBrowser.exists(oldHost))) ) {
            throw new PackageException(new ELMessage("SYSTEMTOOLS53029", oldHost));
        }
    }

}
