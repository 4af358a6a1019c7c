package com.veldetia.eventlink.persistence.entity;

import javax.persistence.metamodel.StaticMetamodel;

/**
 * JPA metamodel for StreamVersion, with attributes taken from the base metamodel.
 */
@StaticMetamodel(StreamVersion.class)
public class StreamVersion_ extends AbstractStreamVersion_
{

}
