/*
 * Sets an indexer on the shared db manager to index Item names with the "ALL" type and
 * descriptions with "StartWith", stores Items, and checks what searchIndexs returns. Each store
 * moves on to a new session through TestDb.nextSession before anything is searched. end commits
 * whatever session a test left open. The concurrent variant writes its index rows on a worker
 * thread, so its test polls until they appear.
 */
package com.next.ext.core.index;

import static org.junit.Assert.*;

import com.next.ext.core.db.HibernateDbManager;
import com.next.ext.core.db.HibernateDbSessionManager;
import com.next.ext.core.index.config.IndexEntity;
import com.next.ext.test.Item;
import com.next.ext.test.TestDb;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

public class HibernateDbIndexerTest {
	private final HibernateDbSessionManager sessions = TestDb.sessionManager();
	private final HibernateDbManager dbManager = TestDb.dbManager(sessions);
	/**
	 * A unique word keeps this run's index entries apart from those of other runs.
	 */
	private final String w = TestDb.uniqueWord();
	/**
	 * Four characters from inside w, not at its start. The description's prefix index must not
	 * match them, while the name index must.
	 */
	private final String inner = w.substring(2, 6);

	@After
	public void end() throws Exception {
		sessions.commitDbSession();
	}

	private static IndexEntity indexEntity(String indexingType, String propertyName) {
		IndexEntity indexEntity = new IndexEntity();
		indexEntity.setClassName(Item.class.getName());
		indexEntity.setIndexingType(indexingType);
		indexEntity.setPropertyNames(Arrays.asList(propertyName));
		return indexEntity;
	}

	private <T extends HibernateDbIndexer> T configured(T indexer) {
		// The search assertions rely on exactly these two settings: every fragment of name, and
		// only the start of description.
		indexer.setIndexedSettings(Arrays.asList(indexEntity("ALL", "name"), indexEntity("StartWith", "description")));
		dbManager.setDbIndexer(indexer);
		return indexer;
	}

	private Item store(Item item, boolean create) throws Exception {
		if (create) {
			dbManager.createObject(item);
		} else {
			dbManager.updateObject(item);
		}
		// The item is saved, and then the session moves on so that the following search reads the
		// stored index rows.
		TestDb.nextSession(sessions);
		return item;
	}

	private Set<Long> search(String property, String text, int pageSize) throws Exception {
		return dbManager.searchIndexs(Item.class, property, text, pageSize);
	}

	private List<?> indexValueIds(Item item) throws Exception {
		return sessions.getDbSession().createQuery("select id from IndexValue where entityPrimaryKey = :pk")
				.setParameter("pk", item.getId()).list();
	}

	@Test
	public void searchesSubstringsStartsAndEveryWord() throws Exception {
		configured(new HibernateDbIndexer());
		sessions.startDbSession();
		Item there = store(new Item("Hello" + w + " there", w + "start", null, null), true);
		Item world = store(new Item("Hello" + w + " world", null, null, null), true);
		// The search ignores case, and the inner fragment matches inside "Hello" plus w in both
		// names.
		assertEquals(Set.of(there.getId(), world.getId()), search("name", inner.toUpperCase(), 10));
		// Leading, trailing and repeated spaces are ignored, and every word must match. The
		// fragment together with the start of "world" finds only the second item.
		assertEquals(Set.of(world.getId()), search("name", "  " + inner + " WOR ", 10));
		// A page size of 1 caps the result at one id. A page size of 0, used below, returns both
		// items.
		assertEquals(1, search("name", inner, 1).size());
		assertEquals(Set.of(world.getId()), search("name", inner + "  WOR", 10));
		assertEquals(Set.of(there.getId(), world.getId()), search("name", "HELLO " + inner, 0));
		// The description index matches the first four characters of w because the stored
		// description starts with w.
		assertEquals(Set.of(there.getId()), search("description", w.substring(0, 4), 10));
		assertTrue(search("description", inner, 10).isEmpty());
	}

	@Test
	public void updateReplacesAndDeleteRemovesTheIndex() throws Exception {
		configured(new HibernateDbIndexer());
		sessions.startDbSession();
		Item item = store(new Item("old" + w, null, null, null), true);
		// Records the ids of this item's IndexValue rows to show that an update with an unchanged
		// name keeps those rows instead of rewriting them.
		List<?> indexValueIds = indexValueIds(item);
		store(item, false);
		assertEquals("an unchanged value rewrites nothing", indexValueIds, indexValueIds(item));

		String v = TestDb.uniqueWord();
		item.setName("new" + v);
		store(item, false);
		assertTrue(search("name", w, 10).isEmpty());
		assertEquals(Set.of(item.getId()), search("name", v, 10));
		// A name that is only blanks removes the item's entries rather than indexing whitespace.
		item.setName("  ");
		store(item, false);
		assertTrue("a blank value removes the index", search("name", v, 10).isEmpty());

		dbManager.deleteObject(item);
		TestDb.nextSession(sessions);
		assertTrue(search("name", v, 10).isEmpty());
		// Deleting the item also deletes its IndexValue rows.
		assertTrue(indexValueIds(item).isEmpty());
	}

	/**
	 * Polls up to 100 times, 100 ms apart (about ten seconds). Each round commits and reopens the
	 * session so that rows from the worker thread become visible. The final assertion fails if the
	 * rows never appear or if other ids match too.
	 */
	private void awaitFound(String text, Long id) throws Exception {
		for (int i = 0; i < 100 && !search("name", text, 10).contains(id); i++) {
			sessions.commitDbSession();
			Thread.sleep(100);
			sessions.startDbSession();
		}
		assertEquals(Set.of(id), search("name", text, 10));
	}

	@Test
	public void concurrentIndexerSavesOnItsWorkerThread() throws Exception {
		// The concurrent indexer is also handed the session manager, which it uses for its
		// worker-thread saves.
		configured(new ConcurrentHibernateDbIndexer()).setDbSessionManager(sessions);
		sessions.startDbSession();
		Item item = store(new Item("a" + w, null, null, null), true);
		awaitFound(w, item.getId());
		String v = TestDb.uniqueWord();
		item.setName(v);
		store(item, false);
		awaitFound(v, item.getId());
		// After the rename has been indexed, the old word no longer finds the item.
		assertTrue(search("name", w, 10).isEmpty());
	}
}
