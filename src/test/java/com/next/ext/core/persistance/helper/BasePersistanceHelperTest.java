/*
 * Tests BasePersistanceHelper through ItemHelper, whose hooks record each validation call and
 * refuse the name "refused". start opens a session and end commits it. TestDb.nextSession ends
 * each unit of work between steps, so reads come back from the database. A unique run word limits
 * every query to this test's rows.
 */
package com.next.ext.core.persistance.helper;

import static org.junit.Assert.*;

import com.next.core.db.DbSessionManager;
import com.next.core.exception.AppException;
import com.next.core.exception.InternalAppException;
import com.next.core.exception.PropertyNullOrEmptyException;
import com.next.ext.core.db.page.HibernateMapPageInfo;
import com.next.ext.test.Item;
import com.next.ext.test.ItemHelper;
import com.next.ext.test.TestDb;

import java.util.Arrays;
import java.util.Date;

import org.hibernate.Session;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BasePersistanceHelperTest {
	private final DbSessionManager<Session> sessions = TestDb.sessionManager();
	private final ItemHelper helper = new ItemHelper();
	private final String run = TestDb.uniqueWord();

	@Before
	public void start() throws Exception {
		helper.setDbManager(TestDb.dbManager(sessions));
		sessions.startDbSession();
	}

	@After
	public void end() throws Exception {
		sessions.commitDbSession();
	}

	/**
	 * Both criteria apply together: this run's description and the given name.
	 */
	private HibernateMapPageInfo byName(String name) {
		HibernateMapPageInfo pageInfo = new HibernateMapPageInfo();
		pageInfo.addCriteria("Item.description", run);
		pageInfo.addCriteria("Item.name", name);
		return pageInfo;
	}

	@Test
	public void savesWithStampedDatesAfterValidation() throws Exception {
		Item item = helper.saveObject(new Item("new", run, null, null));
		Date created = item.getDateCreated();
		Item zero = new Item("zero", run, null, null);
		// An id of 0 is still saved as new. The recorded calls show a second create, not an
		// update.
		zero.setId(0L);
		helper.saveObject(zero);
		TestDb.nextSession(sessions);
		// A short pause makes the update's modification stamp later than the creation stamp.
		Thread.sleep(5);
		helper.saveObject(item);
		TestDb.nextSession(sessions);
		// Both creates saw non-null created and modified dates that were equal, so the dates were
		// stamped before validation ran. The third save went through the update hook.
		assertEquals(Arrays.asList("create true", "create true", "update"), helper.calls);
		Item read = helper.getObjectByPK(Item.class, item.getId());
		// The update keeps the creation date and moves only the modification date forward.
		assertEquals(created, read.getDateCreated());
		assertTrue(read.getDateModified().after(created));
		assertNotNull(helper.searchOneObject(Item.class, byName("zero")));

		// A null object is refused with an InternalAppException carrying this message.
		assertEquals("Can not create a null object", assertThrows(InternalAppException.class, () -> helper.createObject(null)).getMessage());
		// A refusal from a hook surfaces as an AppException. After the session moves on, neither
		// the refused create nor the refused rename is stored.
		assertThrows(AppException.class, () -> helper.createObject(new Item("refused", run, null, null)));
		TestDb.nextSession(sessions);
		read.setName("refused");
		assertThrows(AppException.class, () -> helper.updateObject(read));
		TestDb.nextSession(sessions);
		assertNull(helper.searchOneObject(Item.class, byName("refused")));
		assertEquals("new", helper.getObjectByPK(Item.class, item.getId()).getName());
	}

	@Test
	public void findsSearchesAndDeletes() throws Exception {
		Item first = helper.createObject(new Item("first", run, 1L, null));
		Item second = helper.createObject(new Item("second", run, 2L, null));
		TestDb.nextSession(sessions);
		HibernateMapPageInfo all = new HibernateMapPageInfo();
		all.addCriteria("Item.description", run);
		assertEquals(2, helper.findObject(Item.class, all).getResultList().size());
		assertEquals(second.getId(), helper.searchOneObject(Item.class, byName("second")).getId());
		assertNull(helper.searchOneObject(Item.class, byName("third")));
		// HQL runs even with a null page info. The amount of 2 picks out only the second item.
		assertEquals(1, helper.executeHsqlReturnList(Item.class, null, "from Item where amount = 2 and description = '" + run + "'").size());
		// Index search is expected to come back empty here, even though "first" is stored.
		assertTrue(helper.searchIndexes(Item.class, "name", "first", 10).isEmpty());

		// One item is deleted as an object and the other by id, and both must be gone afterwards.
		helper.deleteObject(helper.getObjectByPK(Item.class, first.getId()));
		helper.deleteObjectById(Item.class, second.getId());
		TestDb.nextSession(sessions);
		assertTrue(helper.findObject(Item.class, all).getResultList().isEmpty());
	}

	@Test
	public void checkIfStringMissingRefusesNullAndBlank() throws Exception {
		// Null and whitespace-only values both throw, and a non-blank value passes.
		assertThrows(PropertyNullOrEmptyException.class, () -> helper.checkIfStringMissing("name", null));
		assertThrows(PropertyNullOrEmptyException.class, () -> helper.checkIfStringMissing("name", "  "));
		helper.checkIfStringMissing("name", "x");
	}
}
