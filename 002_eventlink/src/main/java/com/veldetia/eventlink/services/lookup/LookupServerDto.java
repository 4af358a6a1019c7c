package com.veldetia.eventlink.services.lookup;

/**
 * A lookup server, an element of LookupServerConfigurationsDto.getServers(). Nothing here reads or sets its members.
 */
public class LookupServerDto {
}
