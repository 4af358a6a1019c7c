/*
 * JPA static metamodel for AbstractNode. The provider fills these attributes so that criteria
 * queries can refer to nodeId and name with type checking.
 */
package com.veldetia.eventlink.persistence.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AbstractNode.class)
public class AbstractNode_ {  // NOPMD
    
    public static volatile SingularAttribute<AbstractNode, Long> nodeId;

    public static volatile SingularAttribute<AbstractNode, String> name;

}
