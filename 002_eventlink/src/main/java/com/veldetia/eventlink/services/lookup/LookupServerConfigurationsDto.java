/*
 * Holds lookup server and table definitions as two lists that start empty. The setters store the
 * given list by reference, so later changes the caller makes to that list show through the
 * getters.
 */
package com.veldetia.eventlink.services.lookup;

import java.util.ArrayList;
import java.util.List;

public class LookupServerConfigurationsDto {
    private List<LookupServerDto> servers = new ArrayList<LookupServerDto>();
    private List<LookupTableDto> tables = new ArrayList<LookupTableDto>();


    public List<LookupServerDto> getServers() {
        return servers;
    }
    public void setServers(List<LookupServerDto> servers) {
        this.servers = servers;
    }
    public List<LookupTableDto> getTables() {
        return tables;
    }
    public void setTables(List<LookupTableDto> tables) {
        this.tables = tables;
    }
}
