package io.toro.martini;

import java.util.UUID;
import java.util.function.Supplier;

import org.hibernate.SessionFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Gives each test a new in-memory H2 database, built as the example builds it.
 */
public abstract class DatabaseTest {

    protected SessionFactory sessionFactory;

    @BeforeEach
    void openDatabase() {
        // The random suffix gives every test its own empty database.
        sessionFactory = Example.sessionFactory(getClass().getSimpleName() + "-" + UUID.randomUUID());
    }

    @AfterEach
    void closeDatabase() {
        sessionFactory.close();
    }

    /**
     * Repository calls need the transaction this opens on the current session.
     */
    protected <T> T tx(Supplier<T> work) {
        return Example.inTransaction(sessionFactory, work);
    }
}
