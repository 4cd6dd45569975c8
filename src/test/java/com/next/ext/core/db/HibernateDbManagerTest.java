/*
 * Exercises HibernateDbManager against a test database, with one session started before each test
 * and committed after it. Every row carries a word unique to this run as its description, and
 * every search filters on it, so only this run's rows match. The store helper creates an object
 * and then calls TestDb.nextSession before the test reads it back.
 */
package com.next.ext.core.db;

import static org.junit.Assert.*;

import com.next.core.db.DbSessionManager;
import com.next.core.db.page.MapPageInfo.ORDER;
import com.next.core.db.page.PageInfo;
import com.next.core.db.page.QueryParam;
import com.next.ext.core.db.page.HibernateMapPageInfo;
import com.next.ext.core.db.page.HibernateQueryParamPageInfo;
import com.next.ext.test.Item;
import com.next.ext.test.TestDb;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HibernateDbManagerTest {
	private final DbSessionManager<Session> sessions = TestDb.sessionManager();
	private final HibernateDbManager dbManager = TestDb.dbManager(sessions);
	private final String run = TestDb.uniqueWord();

	@Before
	public void start() throws Exception {
		sessions.startDbSession();
	}

	@After
	public void end() throws Exception {
		sessions.commitDbSession();
	}

	private Object store(Object obj) throws Exception {
		dbManager.createObject(obj);
		TestDb.nextSession(sessions);
		return obj;
	}

	@Test
	public void storesFetchesUpdatesAndDeletes() throws Exception {
		Item item = (Item) store(new Item("first", run, 5L, new Date()));
		Item read = dbManager.getObjectById(Item.class, item.getId());
		// A distinct instance shows the read did not return the object held from creation.
		assertNotSame(item, read);
		assertEquals("first", read.getName());

		read.setName("second");
		dbManager.updateObject(read);
		TestDb.nextSession(sessions);
		assertEquals("second", dbManager.getObjectById(Item.class, item.getId()).getName());

		// One row is deleted as an object and the other by class and id. After the session switch,
		// both lookups return null.
		dbManager.deleteObject(dbManager.getObjectById(Item.class, item.getId()));
		Item other = (Item) store(new Item("other", run, 6L, new Date()));
		dbManager.deleteObjectById(Item.class, other.getId());
		TestDb.nextSession(sessions);
		assertNull(dbManager.getObjectById(Item.class, item.getId()));
		assertNull(dbManager.getObjectById(Item.class, other.getId()));
	}

	private List<String> names(PageInfo pageInfo) throws Exception {
		return dbManager.search(Item.class, pageInfo).getResultList().stream().map(Item::getName).toList();
	}

	private Date day(int day) {
		// Offsets a fixed instant by whole days of 86400000 ms, so day(n) dates sort in the order
		// of n.
		return new Date(1700000000000L + day * 86400000L);
	}

	@Test
	public void searchesWithMapCriteriaOrderAndPages() throws Exception {
		store(new Item("b", run, 1L, day(1)));
		store(new Item("a", run, 2L, day(2)));
		store(new Item("a", run, 3L, day(3)));
		store(new Item("c'd", run, 4L, day(4)));
		HibernateMapPageInfo pageInfo = new HibernateMapPageInfo();
		pageInfo.addCriteria("Item.description", run);
		pageInfo.addOrderBy("Item.name", ORDER.ASC);
		pageInfo.addOrderBy("Item.amount", ORDER.DESC);
		pageInfo.setPageSize(2);
		// Sorting by name ascending, then amount descending, gives a/3, a/2, b/1, c'd/4. Page 1 of
		// size 2 is therefore amounts 3 and 2.
		assertEquals(Arrays.asList(3L, 2L), dbManager.search(Item.class, pageInfo).getResultList().stream().map(Item::getAmount).toList());
		pageInfo.setPageNo(2);
		// Page 2 holds the remaining two names, b and c'd.
		assertEquals(Arrays.asList("b", "c'd"), names(pageInfo));
		assertEquals(2, dbManager.search(Item.class, pageInfo).getCurrentPage());

		HibernateMapPageInfo quoted = new HibernateMapPageInfo();
		quoted.addCriteria("Item.description", run);
		// A value containing a quote still matches exactly its one row.
		quoted.addCriteria("Item.name", "c'd");
		assertEquals(Arrays.asList("c'd"), names(quoted));

		// pageInfo still holds page 2 with size 2, so the HQL result is the second page. Amounts
		// 1, 2, 3, 4 sort so that this page is 3 and 4.
		List<Item> byHql = dbManager.executeHsqlReturnList(Item.class, pageInfo,
				"from Item where description = '" + run + "' order by amount");
		assertEquals(Arrays.asList(3L, 4L), byHql.stream().map(Item::getAmount).toList());
	}

	private QueryParam param(String field, String fieldType, String operator, Object value, Object otherValue, boolean caseSenstive) {
		QueryParam param = new QueryParam();
		param.setField(field);
		param.setFieldType(fieldType);
		param.setOperator(operator);
		param.setValue(value);
		param.setOtherValue(otherValue);
		param.setCaseSenstive(caseSenstive);
		return param;
	}

	/**
	 * Each case first adds the description filter and orders by amount ascending, so the expected
	 * names follow amounts 10, 20, 30.
	 */
	private List<String> names(QueryParam param) throws Exception {
		HibernateQueryParamPageInfo pageInfo = new HibernateQueryParamPageInfo();
		pageInfo.addCriteria(param("Item.description", "String", "=", run, null, true));
		pageInfo.addCriteria(param);
		pageInfo.addOrderBy("Item.amount", HibernateQueryParamPageInfo.ORDER.ASC);
		return names(pageInfo);
	}

	@Test
	public void searchesWithQueryParams() throws Exception {
		store(new Item("Apple", run, 10L, day(1)));
		store(new Item("apricot", run, 20L, day(2)));
		store(new Item("Bob's", run, 30L, day(3)));
		assertEquals(Arrays.asList("Bob's"), names(param("Item.name", "String", "=", "Bob's", null, true)));
		// A case-sensitive like with "ap" takes apricot but not Apple.
		assertEquals(Arrays.asList("apricot"), names(param("Item.name", "String", "like", "ap", null, true)));
		// Case-insensitive, "aP" matches both Apple and apricot.
		assertEquals(Arrays.asList("Apple", "apricot"), names(param("Item.name", "String", "like", "aP", null, false)));
		// A case-insensitive in matches Apple and Bob's from lower-case values.
		assertEquals(Arrays.asList("Apple", "Bob's"), names(param("Item.name", "String", "in", Arrays.asList("apple", "bob's"), null, false)));
		// The end bound day(2) is included, so apricot is found.
		assertEquals(Arrays.asList("Apple", "apricot"), names(param("Item.startDate", "Date", "between", day(0), day(2), true)));
		assertEquals(Arrays.asList("Bob's"), names(param("Item.startDate", "Date", "=", day(3), null, true)));
		// Bounds may be an int and a String: 15 to 35 takes amounts 20 and 30.
		assertEquals(Arrays.asList("apricot", "Bob's"), names(param("Item.amount", "Number", "between", 15, "35", true)));
		assertEquals(Arrays.asList("Apple", "Bob's"), names(param("Item.amount", "Number", "in", Arrays.asList(10L, 30L), null, true)));
		assertEquals(Arrays.asList("apricot"), names(param("Item.amount", "Number", "=", 20L, null, true)));
		// A Number bound that does not parse as a number is rejected with NumberFormatException.
		assertThrows(NumberFormatException.class, () -> names(param("Item.amount", "Number", "between", "1 or 1=1", "9", true)));
	}
}
