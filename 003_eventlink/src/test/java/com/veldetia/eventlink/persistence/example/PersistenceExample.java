/*
 * Builds the chain DataSource, then EntityManagerFactory, then JpaTransactionManager. The
 * repositories found by @EnableJpaRepositories pick up the factory and the transaction manager by
 * their default bean names, entityManagerFactory and transactionManager, so renaming these methods
 * would break the wiring. The main method exercises the chain end to end, and PersistenceTest
 * starts the same class.
 */
package com.veldetia.eventlink.persistence.example;

import com.veldetia.eventlink.persistence.entity.ConnPoint;
import com.veldetia.eventlink.persistence.repository.ConnPointRepository;

import java.util.Collections;
import java.util.Date;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * The README example of 003: a Spring context over the entities and repositories on the
 * project's PostgreSQL database (name, user and password from the system properties el.db.name,
 * el.db.user and el.db.password; defaults eventlink_test, root and none), which saves a connection
 * point through ConnPointRepository and finds it again by its id. Saving again replaces the row.
 */
@Configuration
@EnableJpaRepositories(basePackages = "com.veldetia.eventlink.persistence.repository")
public class PersistenceExample {

    @Bean
    public DataSource dataSource() {
        // DriverManagerDataSource opens a new JDBC connection on each request and pools none; the
        // database is PostgreSQL on localhost, port 5432.
        return new DriverManagerDataSource("jdbc:postgresql://localhost:5432/" + System.getProperty("el.db.name", "eventlink_test"),
                System.getProperty("el.db.user", "root"), System.getProperty("el.db.password", ""));
    }

    @Bean
    public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
        LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
        factory.setDataSource(dataSource);
        // Entities are found by scanning this package and its subpackages, so no persistence.xml
        // is needed.
        factory.setPackagesToScan("com.veldetia.eventlink.persistence");
        factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        return factory;
    }

    @Bean
    public PlatformTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
        return new JpaTransactionManager(entityManagerFactory);
    }

    public static void main(String[] args) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(PersistenceExample.class);
        try {
            ConnPointRepository connPoints = context.getBean(ConnPointRepository.class);
            // The first program argument, if any, names the connection point; otherwise the id is
            // example.
            String connId = args.length > 0 ? args[0] : "example";
            connPoints.save(new ConnPoint(connId, 'S', null, "README example", "saved by the README example", new Date(), "root"));
            // Prints each stored connection point whose id is in the one-element list.
            for (ConnPoint found : connPoints.findByConnIds(Collections.singletonList(connId))) {
                System.out.println("found connection point " + found.getConnId() + ": " + found.getDescription()
                        + ", saved at " + found.getModificationTime());
            }
        } finally {
            // Closed in finally, so the context and its beans are shut down even when saving or
            // reading throws.
            context.close();
        }
    }
}
