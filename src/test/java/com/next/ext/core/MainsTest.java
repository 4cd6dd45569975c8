/*
 * Runs three library mains inside one capture of printed output, then checks fragments of that
 * output: the bracketed order-by list, a class name, and the text that ends it.
 */
package com.next.ext.core;

import static org.junit.Assert.assertTrue;

import com.next.ext.core.db.listener.InsertValidateListener;
import com.next.ext.core.db.page.HibernateMapPageInfo;
import com.next.ext.core.persistance.helper.BasePersistanceHelper;
import com.next.ext.test.TestDb;

import org.junit.Test;

/** The mains that need no server run to their end. */
public class MainsTest {

	@Test
	public void mainsRunToTheirEnd() throws Exception {
		String printed = TestDb.printedBy(() -> {
			HibernateMapPageInfo.main(new String[0]);
			InsertValidateListener.main(new String[0]);
			BasePersistanceHelper.main(new String[0]);
		});
		assertTrue(printed.contains("[TABLE.COL ASC , TABLE.COL2 DESC , TABLE.COL3 ASC]"));
		assertTrue(printed.contains("java.lang.Long"));
		// endsWith requires the BasePersistanceHelper main, which runs last, to print the final
		// line.
		assertTrue(printed.endsWith("class getActualTypeArguments = class " + BasePersistanceHelper.class.getName() + "\n"));
	}
}
