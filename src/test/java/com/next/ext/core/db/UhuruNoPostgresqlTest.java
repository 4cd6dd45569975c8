package com.next.ext.core.db;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

/**
 * Runs in its own surefire execution, whose VCAP_SERVICES has no "postgresql-9.0" key.
 */
public class UhuruNoPostgresqlTest {

	@Test
	public void initFailsWithoutThePostgresqlService() {
		UhuruHibernateDbAnnotationSessionManager manager = new UhuruHibernateDbAnnotationSessionManager();
		manager.setHibernateConfigFile("/hibernate.cfg.xml");
		assertThrows(ExceptionInInitializerError.class, manager::init);
	}
}
