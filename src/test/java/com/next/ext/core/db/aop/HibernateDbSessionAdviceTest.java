/*
 * Checks, through ItemService wrapped by the session advice of advice-context.xml, that a call
 * which returns has its work committed. A call that throws after storing, or whose commit fails,
 * must be rolled back and leave no active session behind.
 */
package com.next.ext.core.db.aop;

import static org.junit.Assert.*;

import com.next.core.exception.AppException;
import com.next.ext.core.db.HibernateDbSessionManager;
import com.next.ext.test.Item;
import com.next.ext.test.ItemService;
import com.next.ext.test.TestDb;

import org.hibernate.Session;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class HibernateDbSessionAdviceTest {

	@Test
	public void commitsOnReturnAndRollsBackOnExceptionOrFailedCommit() throws Exception {
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("advice-context.xml")) {
			ItemService service = context.getBean(ItemService.class);
			HibernateDbSessionManager sessions = context.getBean(HibernateDbSessionManager.class);
			String run = TestDb.uniqueWord();
			Item kept = service.store("kept", run);
			assertEquals("failed after storing", assertThrows(AppException.class, () -> service.storeAndFail("dropped", run)).getMessage());
			assertEquals(0, sessions.getActiveDbSession());
			// The 300-character name gets past the call itself. The test expects it to fail when
			// the advice commits, and that failure to still come out as an AppException.
			assertThrows(AppException.class, () -> service.store("x".repeat(300), run));
			assertEquals(0, sessions.getActiveDbSession());
			service.store("after", run);

			Session session = sessions.startDbSession();
			assertNotNull(session.get(Item.class, kept.getId()));
			// Two rows are expected, "kept" and "after". The dropped and over-long ones were
			// rolled back.
			assertEquals(2, session.createQuery("from Item where description = :run").setParameter("run", run).list().size());
			sessions.rollbackDbSession();
		}
	}
}
