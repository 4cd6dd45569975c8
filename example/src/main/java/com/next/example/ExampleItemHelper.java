/*
 * Create and update validation apply the same rule: each passes the item's name to the inherited
 * checkIfStringMissing under the field label "name".
 */
package com.next.example;

import com.next.core.exception.AppException;
import com.next.ext.core.persistance.helper.BasePersistanceHelper;

public class ExampleItemHelper extends BasePersistanceHelper<ExampleItem> {

	@Override
	protected void validateCreateObject(ExampleItem item) throws AppException {
		checkIfStringMissing("name", item.getName());
	}

	@Override
	protected void validateUpdateObject(ExampleItem item) throws AppException {
		checkIfStringMissing("name", item.getName());
	}
}
