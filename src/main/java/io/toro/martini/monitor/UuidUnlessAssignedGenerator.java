package io.toro.martini.monitor;

import java.io.Serializable;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.UUIDGenerator;

/**
 * Keeps an id that was set before the entity is saved, and generates a UUID only when none was.
 */
public class UuidUnlessAssignedGenerator extends UUIDGenerator {

    @Override
    public Serializable generate(SharedSessionContractImplementor session, Object object) {
        // Only a null id counts as unassigned; any other value, even empty text, is kept as the
        // id.
        Serializable id = session.getEntityPersister(null, object).getIdentifier(object, session);
        return id != null ? id : super.generate(session, object);
    }
}
