package com.veldetia.eventlink.services.lookup;

/**
 * A lookup table, an element of LookupServerConfigurationsDto.getTables(). Nothing here reads or sets its members.
 */
public class LookupTableDto {
}
