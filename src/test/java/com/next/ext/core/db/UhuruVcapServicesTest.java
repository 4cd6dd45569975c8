/*
 * Boots the validation Spring context once for the class and captures what it prints while
 * starting. It then checks that the Uhuru session manager connects where VCAP_SERVICES points,
 * maps annotation-only entities, and that the context's listeners fire saveOrUpdate, postInsert,
 * postUpdate and delete in that order. The second test expects inserts and updates to be refused
 * exactly where the three validators declared here would refuse them. Each refusal surfaces as a
 * ValidationException from commitDbSession, and the session is then rolled back before the next
 * attempt.
 */
package com.next.ext.core.db;

import static org.junit.Assert.*;

import com.next.core.db.validator.ObjectValidator;
import com.next.core.exception.AppException;
import com.next.core.exception.ValidationException;
import com.next.ext.core.persistance.HasCreator;
import com.next.ext.core.persistance.NextBasePersistance;
import com.next.ext.test.Item;
import com.next.ext.test.Note;
import com.next.ext.test.TestDb;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Runs in its own surefire execution, whose VCAP_SERVICES names the test database with the
 * password "vcap-secret"; the settings file names a database that does not exist.
 */
public class UhuruVcapServicesTest {
	/**
	 * Refuses an Item whose name is exactly "bad". A null name passes because equals is called on
	 * the literal.
	 */
	public static class ItemValidator implements ObjectValidator<Item> {
		public void validateObjectForCreate(Item item) throws AppException {
			if ("bad".equals(item.getName())) {
				throw new AppException("bad name");
			}
		}
	}

	/**
	 * Applies to every NextBasePersistance, Items included. A creator of -1 blocks a create, and a
	 * modifier of -1 blocks an update. A stored item whose creator is -1 can therefore still be
	 * updated once its modifier is cleared.
	 */
	public static class BaseValidator implements ObjectValidator<NextBasePersistance> {
		public void validateObjectForCreate(NextBasePersistance object) throws AppException {
			if (Long.valueOf(-1).equals(object.getCreatorId())) {
				throw new AppException("no creator");
			}
		}

		public void validateObjectForUpdate(NextBasePersistance object) throws AppException {
			if (Long.valueOf(-1).equals(object.getModifierId())) {
				throw new AppException("no modifier");
			}
		}
	}

	/**
	 * Checks through the HasCreator type, so any entity with a creator is covered. A creator of -2
	 * is refused.
	 */
	public static class CreatorValidator implements ObjectValidator<HasCreator> {
		public void validateObjectForCreate(HasCreator object) throws AppException {
			if (Long.valueOf(-2).equals(object.getCreatorId())) {
				throw new AppException("creator refused");
			}
		}
	}

	/**
	 * The context and manager are shared by every test in the class: start builds them once, and
	 * end closes the context.
	 */
	private static ClassPathXmlApplicationContext context;
	private static UhuruHibernateDbAnnotationSessionManager sessions;
	/**
	 * Everything written to standard output while the context was built. It is searched for the
	 * logged connection settings.
	 */
	private static String printed;

	@BeforeClass
	public static void start() throws Exception {
		// The context is assigned inside the lambda so that the captured output covers its whole
		// startup.
		printed = TestDb.printedBy(() -> context = new ClassPathXmlApplicationContext("validation-context.xml"));
		sessions = context.getBean(UhuruHibernateDbAnnotationSessionManager.class);
	}

	@AfterClass
	public static void end() {
		context.close();
	}

	@Test
	public void connectsWhereVcapServicesSaysWithItsListeners() throws Exception {
		// The URL must be the one from VCAP_SERVICES, and the password from the same entry must
		// not appear anywhere in the printed settings.
		assertTrue(printed.contains("hibernate.connection.url=jdbc:postgresql://127.0.0.1:5432/test"));
		assertFalse(printed.contains("vcap-secret"));
		assertNotNull("mapped by its annotations", sessions.getSessionFactory().getClassMetadata(Note.class));
		// Runs the shared keyed-session checks against this manager, with getActiveDbSession as
		// the probe of open sessions.
		SessionManagersTest.checkKeyedSessions(sessions, sessions::getActiveDbSession);
		assertEquals(Arrays.asList("saveOrUpdate", "postInsert", "postUpdate", "delete"), TestDb.recordedEvents(sessions));
	}

	/**
	 * Queues a create or update in a fresh session. The refusal comes only at commit, so the
	 * commit must throw, and the rollback then ends the session so the next call can start its
	 * own.
	 */
	private void refused(Item item, boolean create) throws Exception {
		HibernateDbManager dbManager = TestDb.dbManager(sessions);
		sessions.startDbSession();
		if (create) {
			dbManager.createObject(item);
		} else {
			dbManager.updateObject(item);
		}
		assertThrows(ValidationException.class, sessions::commitDbSession);
		sessions.rollbackDbSession();
	}

	@Test
	public void validatorsOfTheContextCheckInsertsAndUpdates() throws Exception {
		// A unique description tags this run's rows, so the closing query sees only them.
		String run = TestDb.uniqueWord();
		refused(new Item("bad", run, null, null), true);
		Item unowned = new Item("good", run, null, null);
		// With -1 as creator, the name passes ItemValidator but BaseValidator refuses the create.
		// With -2, BaseValidator passes and CreatorValidator refuses it.
		unowned.setCreatorId(-1L);
		refused(unowned, true);
		unowned.setCreatorId(-2L);
		refused(unowned, true);

		Item good = new Item("good", run, null, null);
		sessions.startDbSession();
		TestDb.dbManager(sessions).createObject(good);
		sessions.commitDbSession();
		// After one good insert, the update is refused first for the name "bad" and then for
		// creator -2.
		good.setName("bad");
		refused(good, false);
		good.setName("good");
		good.setCreatorId(-2L);
		refused(good, false);
		// Creator -1 does not block this update. The modifier of -1 does, and clearing the
		// modifier lets the same object through.
		good.setCreatorId(-1L);
		good.setModifierId(-1L);
		refused(good, false);
		good.setModifierId(null);
		sessions.startDbSession();
		TestDb.dbManager(sessions).updateObject(good);
		sessions.commitDbSession();

		sessions.startDbSession();
		// Only the single good row, under its final name, should exist for this run.
		assertEquals(Arrays.asList("good"), sessions.getDbSession().createQuery("select name from Item where description = :run")
				.setParameter("run", run).list());
		sessions.commitDbSession();
	}
}
