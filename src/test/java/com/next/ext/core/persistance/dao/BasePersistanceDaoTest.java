/*
 * Drives a bare DAO subclass for Item through save, search, find, HQL, history and delete in one
 * chain of sessions. It moves to a new session after each write so that later reads come from the
 * database.
 */
package com.next.ext.core.persistance.dao;

import static org.junit.Assert.*;

import com.next.core.db.DbSessionManager;
import com.next.ext.core.db.page.HibernateMapPageInfo;
import com.next.ext.test.Item;
import com.next.ext.test.TestDb;

import java.util.Arrays;

import org.hibernate.Session;
import org.junit.Test;

public class BasePersistanceDaoTest {
	static class ItemDao extends BasePersistanceDao<Item> {
	}

	private final DbSessionManager<Session> sessions = TestDb.annotationSessionManager();
	private final ItemDao dao = new ItemDao();
	private final String run = TestDb.uniqueWord();

	@Test
	public void storesSearchesKeepsHistoryAndDeletes() throws Exception {
		dao.setDbManager(TestDb.dbManager(sessions));
		sessions.startDbSession();
		Item item = dao.saveObject(new Item("v0", run, 1L, null));
		TestDb.nextSession(sessions);
		// Unlike the helper, the DAO leaves the creation date unset.
		assertNull("the DAO stamps nothing", item.getDateCreated());
		for (String name : Arrays.asList("v1", "v2")) {
			item.setName(name);
			dao.saveObject(item);
			TestDb.nextSession(sessions);
		}
		HibernateMapPageInfo pageInfo = new HibernateMapPageInfo();
		pageInfo.addCriteria("Item.description", run);
		assertEquals("v2", dao.searchOneObject(Item.class, pageInfo).getName());
		assertEquals(1, dao.findObject(Item.class, pageInfo).getResultList().size());
		assertEquals(1, dao.executeHsqlReturnList(Item.class, pageInfo, "from Item where description = '" + run + "'").size());

		// Three revisions exist: v0, v1 and v2. History comes newest first and the limit caps it,
		// so 2 gives v2 then v1, and 5 gives all three.
		assertEquals(Arrays.asList("v2", "v1"), dao.getHistory(Item.class, item.getId(), 2).stream().map(Item::getName).toList());
		assertEquals(3, dao.getHistory(Item.class, item.getId(), 5).size());

		dao.deleteObjectById(Item.class, item.getId());
		TestDb.nextSession(sessions);
		// After the delete, a lookup by key returns null rather than throwing.
		assertNull(dao.getObjectByPK(Item.class, item.getId()));
		sessions.commitDbSession();
	}
}
