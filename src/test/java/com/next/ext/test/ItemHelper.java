/*
 * Overrides the helper's two validation hooks to log each call in calls, noting on create whether
 * the dates were already stamped, and to refuse any Item named "refused".
 */
package com.next.ext.test;

import com.next.core.exception.AppException;
import com.next.ext.core.persistance.helper.BasePersistanceHelper;

import java.util.ArrayList;
import java.util.List;

/** The caller's helper: its hooks note whether the dates were stamped, and refuse the name "refused". */
public class ItemHelper extends BasePersistanceHelper<Item> {
	/**
	 * Tests read this list directly. It is never cleared, so it holds every call since
	 * construction.
	 */
	public final List<String> calls = new ArrayList<String>();

	@Override
	protected void validateCreateObject(Item item) throws AppException {
		// Logs "create true" only when dateCreated is set and equals dateModified. A null creation
		// date gives "create false".
		calls.add("create " + (item.getDateCreated() != null && item.getDateCreated().equals(item.getDateModified())));
		refuse(item);
	}

	@Override
	protected void validateUpdateObject(Item item) throws AppException {
		calls.add("update");
		refuse(item);
	}

	private void refuse(Item item) throws AppException {
		if ("refused".equals(item.getName())) {
			throw new AppException("refused");
		}
	}
}
