/*
 * Checks two convertor bases and a bean helper by mapping Item to its web twin ItemWeb. The same
 * checkConvertor runs against a BaseConvertor subclass and a BaseObjectConvertor subclass, so both
 * must behave alike. The fixtures give the audit fields distinct values: web objects carry ver 7
 * and creatorId 9, and stored items carry id 5, ver 2 and creatorId 3. Each assertion therefore
 * shows which side a copied value came from.
 */
package com.next.ext.core.beans;

import static org.junit.Assert.*;

import com.next.ext.core.beans.convertor.BaseConvertor;
import com.next.ext.core.beans.convertor.BaseObjectConvertor;
import com.next.ext.core.persistance.NextBasePersistance;
import com.next.ext.test.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ConvertorsTest {
	/** The caller's web object. */
	public static class ItemWeb extends NextBasePersistance implements WebDomain {
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Each convert builds a fresh target and leaves all copying to the base's copyProperties.
	 */
	static class ItemConvertor extends BaseConvertor<Item, ItemWeb> {
		public ItemWeb convert(Item dbEntity) {
			ItemWeb web = new ItemWeb();
			copyProperties(web, dbEntity);
			return web;
		}

		public Item convert(ItemWeb webObject) {
			Item item = new Item();
			copyProperties(item, webObject);
			return item;
		}
	}

	static class ItemObjectConvertor extends BaseObjectConvertor<Item, ItemWeb> {
		public ItemWeb convert(Item dbEntity) {
			ItemWeb web = new ItemWeb();
			copyProperties(web, dbEntity);
			return web;
		}

		public Item convert(ItemWeb webObject) {
			Item item = new Item();
			copyProperties(item, webObject);
			return item;
		}
	}

	/**
	 * id and ver are ignored when values are copied. The create methods hand the helper fresh
	 * beans of each type.
	 */
	static class ItemBeanHelper extends AbstractBeanHelper<ItemWeb, Item> {
		public String[] getIgnoredProperties() {
			return new String[] { "id", "ver" };
		}

		public Item createDbBean() {
			return new Item();
		}

		public ItemWeb createWsBean() {
			return new ItemWeb();
		}

		public List<ItemWeb> createWsBeanList() {
			return new ArrayList<ItemWeb>();
		}
	}

	private static ItemWeb web(Long id, String name) {
		ItemWeb web = new ItemWeb();
		web.setId(id);
		web.setName(name);
		web.setVer(7);
		web.setCreatorId(9L);
		return web;
	}

	private static Item stored(String name) {
		Item item = new Item(name, null, null, null);
		item.setId(5L);
		item.setVer(2);
		item.setCreatorId(3L);
		return item;
	}

	/**
	 * A function shape that may throw, so that either convertor's method references can be passed
	 * to checkConvertor.
	 */
	interface Checked<A, B> {
		B apply(A a) throws Exception;
	}

	/**
	 * The name and audit fields form one list, so a single assertEquals reports every mismatch
	 * together.
	 */
	private static List<Object> fields(Item item) {
		return Arrays.asList(item.getId(), item.getName(), item.getVer(), item.getCreatorId());
	}

	private void checkConvertor(Checked<ItemWeb, Item> toDb, Checked<List<Item>, List<ItemWeb>> convertList) throws Exception {
		// A web id of 0 counts as new: the id comes back null, while ver 7 and creatorId 9 are
		// copied.
		assertEquals(Arrays.asList(null, "new", 7, 9L), fields(toDb.apply(web(0L, "new"))));
		// A nonzero id keeps id 5 and the new name, but ver stays at its default 0 and creatorId
		// stays null.
		assertEquals("audit properties are not copied onto an existing object", Arrays.asList(5L, "changed", 0, null),
				fields(toDb.apply(web(5L, "changed"))));
		// A null list converts to an empty list, not to null.
		assertTrue(convertList.apply(null).isEmpty());
		// Converting to the web type copies every checked field, audit fields included.
		ItemWeb listed = convertList.apply(Arrays.asList(stored("old"))).get(0);
		assertEquals(Arrays.asList(5L, "old", 2, 3L), Arrays.asList(listed.getId(), listed.getName(), listed.getVer(), listed.getCreatorId()));
	}

	@Test
	public void convertorsCopyNewExistingAndListedObjects() throws Exception {
		ItemConvertor convertor = new ItemConvertor();
		checkConvertor(convertor::convert, convertor::convertList);
		ItemObjectConvertor objectConvertor = new ItemObjectConvertor();
		checkConvertor(objectConvertor::convert, objectConvertor::convertList);
	}

	@Test
	public void beanHelperCopiesValuesBothWays() {
		ItemBeanHelper helper = new ItemBeanHelper();
		// A null source of either type gives null.
		assertNull(helper.copyValues((Item) null));
		assertNull(helper.copyValues((ItemWeb) null));
		assertEquals("old", helper.copyValues(stored("old")).getName());
		// creatorId is not among the ignored properties, so it crosses from web to db.
		assertEquals(Long.valueOf(9), helper.copyValues(web(1L, "w")).getCreatorId());
		// Expected result is id 5 and ver 2 from the stored item, since those are ignored, plus
		// the web name and the web creatorId 9.
		assertEquals(Arrays.asList(5L, "changed", 2, 9L), fields(helper.copyValuesForDbUpdate(web(8L, "changed"), stored("old"))));
		assertEquals("old", helper.getValues(Arrays.asList(stored("old"))).get(0).getName());
		assertTrue(helper.getValues(null).isEmpty());
	}
}
