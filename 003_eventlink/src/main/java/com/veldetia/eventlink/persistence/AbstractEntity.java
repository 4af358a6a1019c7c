package com.veldetia.eventlink.persistence;

import java.io.Serializable;

import javax.persistence.MappedSuperclass;

import org.hibernate.Hibernate;

/**
 * Base of the entities: two entities are equal when they are of the same class (a lazy proxy
 * counts as its entity's class) and their ids are equal. An entity not yet saved (its id null, or
 * a generated number still 0) is equal only to itself.
 */
@MappedSuperclass
public abstract class AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The entity's identity: its key, a composite key object or a typed id.
     */
    protected abstract Serializable getEntityId();

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Hibernate.getClass unwraps a lazy proxy to its entity class, so a proxy and the loaded
        // entity of the same row can compare equal.
        if (!(obj instanceof AbstractEntity) || Hibernate.getClass(this) != Hibernate.getClass(obj)) {
            return false;
        }
        Serializable id = getEntityId();
        // An unsaved id never matches, so two new entities with a null or 0 id stay distinct.
        return !unsaved(id) && id.equals(((AbstractEntity) obj).getEntityId());
    }

    @Override
    public int hashCode() {
        Serializable id = getEntityId();
        // The hash changes when the id is assigned.
        return unsaved(id) ? System.identityHashCode(this) : id.hashCode();
    }

    private static boolean unsaved(Serializable id) {
        // A Number covers boxed primitive ids that stay 0 until generated. A String or composite
        // key counts as unsaved only when null.
        return id == null || (id instanceof Number && ((Number) id).longValue() == 0);
    }

}
