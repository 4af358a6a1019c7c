package com.veldetia.eventlink.services.network_model;

/**
 * A connection point parameter, an element of WorkerDefinitionDto.getParameters(). Nothing here reads or sets its members.
 */
public class ConnParamMetaDto {
}
