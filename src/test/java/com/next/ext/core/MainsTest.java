package com.next.ext.core;

import static org.junit.Assert.assertTrue;

import com.next.ext.core.db.listener.InsertValidateListener;
import com.next.ext.core.db.page.HibernateMapPageInfo;
import com.next.ext.core.persistance.helper.BasePersistanceHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The mains that need no server run to their end. */
public class MainsTest {

	@Test
	public void mainsRunToTheirEnd() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			HibernateMapPageInfo.main(new String[0]);
			InsertValidateListener.main(new String[0]);
			BasePersistanceHelper.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("[TABLE.COL ASC , TABLE.COL2 DESC , TABLE.COL3 ASC]"));
		assertTrue(printed.toString().contains("java.lang.Long"));
		assertTrue(printed.toString().endsWith("class getActualTypeArguments = class " + BasePersistanceHelper.class.getName() + "\n"));
	}
}
