/*
 * Runs one keyed-session scenario against both Hibernate session managers. It also checks that one
 * maps entities by package and the other by annotations, and that the annotation manager's
 * listeners fire in a set order.
 */
package com.next.ext.core.db;

import static org.junit.Assert.*;

import com.next.core.db.DbSessionManagerAbstract;
import com.next.core.exception.AppException;
import com.next.ext.core.index.persistance.IndexValue;
import com.next.ext.test.Item;
import com.next.ext.test.Note;
import com.next.ext.test.TestDb;

import java.util.Arrays;
import java.util.function.IntSupplier;

import org.hibernate.Session;
import org.junit.Test;

public class SessionManagersTest {

	@Test
	public void hibernateDbSessionManagerServesKeyedSessions() throws Exception {
		HibernateDbSessionManager manager = TestDb.sessionManager();
		assertNotNull("mapped by package", manager.getSessionFactory().getClassMetadata(IndexValue.class));
		checkKeyedSessions(manager, manager::getActiveDbSession);
	}

	@Test
	public void hibernateDbAnnotationSessionManagerServesKeyedSessionsAndRunsItsListeners() throws Exception {
		HibernateDbAnnotationSessionManager manager = TestDb.annotationSessionManager();
		assertNotNull("mapped by its annotations", manager.getSessionFactory().getClassMetadata(Note.class));
		checkKeyedSessions(manager, manager::getActiveDbSession);

		// The whole sequence must match, so an extra or reordered listener event fails the test.
		assertEquals(Arrays.asList("saveOrUpdate", "postInsert", "postUpdate", "delete"), TestDb.recordedEvents(manager));
	}

	static void checkKeyedSessions(DbSessionManagerAbstract<Session> manager, IntSupplier active) throws Exception {
		String key = TestDb.uniqueWord();
		// Counts of active sessions are compared with this starting value rather than with zero.
		int before = active.getAsInt();
		Session session = manager.startDbSession(key);
		assertTrue(session.getTransaction().isActive());
		assertSame(session, manager.getDbSession(key));
		assertEquals(before + 1, active.getAsInt());
		// A second start with the same key fails while the first session is open.
		assertEquals("Session already exists", assertThrows(AppException.class, () -> manager.startDbSession(key)).getMessage());
		Item kept = new Item(key, null, null, null);
		session.save(kept);
		manager.commitDbSession(key);
		assertEquals(before, active.getAsInt());
		// After the commit the key is gone, so get, commit and rollback each fail with the same
		// message.
		assertEquals("Session do not exists", assertThrows(AppException.class, () -> manager.getDbSession(key)).getMessage());
		assertEquals("Session do not exists", assertThrows(AppException.class, () -> manager.commitDbSession(key)).getMessage());
		assertEquals("Session do not exists", assertThrows(AppException.class, () -> manager.rollbackDbSession(key)).getMessage());

		Session dropping = manager.startDbSession(key);
		Item dropped = new Item(key, null, null, null);
		dropping.save(dropped);
		// Flushed, so the insert is sent to the database before the rollback undoes it.
		dropping.flush();
		manager.rollbackDbSession(key);
		assertEquals(before, active.getAsInt());

		// the no-argument forms work on the calling thread's key
		Session mine = manager.startDbSession();
		assertSame(mine, manager.getDbSession());
		// A new session sees the committed row but not the rolled-back one.
		assertNotNull(mine.get(Item.class, kept.getId()));
		assertNull(mine.get(Item.class, dropped.getId()));
		manager.rollbackDbSession();
		// After the rollback, the thread's key has no session left.
		assertThrows(AppException.class, manager::getDbSession);
	}
}
