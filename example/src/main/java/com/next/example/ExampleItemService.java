package com.next.example;

import com.next.core.exception.AppException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Each call runs in its own session, opened and committed by HibernateDbSessionAdvice.
 */
public class ExampleItemService {
	private ExampleItemHelper exampleItemHelper;

	public void setExampleItemHelper(ExampleItemHelper exampleItemHelper) {
		this.exampleItemHelper = exampleItemHelper;
	}

	public List<ExampleItem> store(List<String> names) throws AppException {
		List<ExampleItem> items = new ArrayList<ExampleItem>();
		for (String name : names) {
			ExampleItem item = new ExampleItem();
			item.setName(name);
			items.add(exampleItemHelper.createObject(item));
		}
		return items;
	}

	/**
	 * @return the names of the items whose name matches the text, by id
	 */
	public Map<Long, String> search(String text) throws AppException {
		Map<Long, String> found = new TreeMap<Long, String>();
		for (Long id : exampleItemHelper.searchIndexes(ExampleItem.class, "name", text, 100)) {
			found.put(id, exampleItemHelper.getObjectByPK(ExampleItem.class, id).getName());
		}
		return found;
	}
}
