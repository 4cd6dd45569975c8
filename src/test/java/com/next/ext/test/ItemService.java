/*
 * Creates Items through ItemHelper. storeAndFail throws after its create has been queued, leaving
 * commit or rollback to whatever wraps the call.
 */
package com.next.ext.test;

import com.next.core.exception.AppException;

/**
 * The caller's service, wrapped by HibernateDbSessionAdvice in advice-context.xml.
 */
public class ItemService {
	private ItemHelper itemHelper;

	public void setItemHelper(ItemHelper itemHelper) {
		this.itemHelper = itemHelper;
	}

	public Item store(String name, String description) throws AppException {
		return itemHelper.createObject(new Item(name, description, null, null));
	}

	public Item storeAndFail(String name, String description) throws AppException {
		store(name, description);
		throw new AppException("failed after storing");
	}
}
