/*
 * JPA static metamodel for Node, giving Criteria queries typed handles to its streamVersion
 * association and re-exposing the nodeId and name attributes declared for AbstractNode.
 */
package com.veldetia.eventlink.persistence.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = Node.class)
public class Node_ extends AbstractNode_
{
    public static volatile SingularAttribute<Node, StreamVersion> streamVersion;
    public static volatile SingularAttribute<AbstractNode, Long> nodeId = AbstractNode_.nodeId;
    public static volatile SingularAttribute<AbstractNode, String> name = AbstractNode_.name;
    
}
