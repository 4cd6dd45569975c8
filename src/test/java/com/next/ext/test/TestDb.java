package com.next.ext.test;

import com.next.core.db.DbSessionManager;
import com.next.ext.core.db.HibernateDbAnnotationSessionManager;
import com.next.ext.core.db.HibernateDbManager;
import com.next.ext.core.db.HibernateDbSessionManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.hibernate.Session;
import org.hibernate.envers.event.AuditEventListener;
import org.hibernate.event.DeleteEventListener;
import org.hibernate.event.PostInsertEventListener;
import org.hibernate.event.PostUpdateEventListener;
import org.hibernate.event.SaveOrUpdateEventListener;

/**
 * Wires the library as a back end does, against the PostgreSQL of hibernate.cfg.xml.
 */
public class TestDb {
	private static HibernateDbSessionManager sessionManager;
	private static HibernateDbAnnotationSessionManager annotationSessionManager;

	/** One manager for the whole run: Item by class name, the index entities by package. */
	public static synchronized HibernateDbSessionManager sessionManager() {
		if (sessionManager == null) {
			sessionManager = new HibernateDbSessionManager();
			sessionManager.setHibernateConfigFile("/hibernate.cfg.xml");
			sessionManager.setPersistentClasses(Arrays.asList(Item.class.getName()));
			sessionManager.setPersistentPackages(Arrays.asList("com.next.ext.core.index.persistance"));
			sessionManager.init();
		}
		return sessionManager;
	}

	/** Item and Note by class name, with Envers and a RecordingListener in its four listener lists. */
	public static synchronized HibernateDbAnnotationSessionManager annotationSessionManager() {
		if (annotationSessionManager == null) {
			RecordingListener recorder = new RecordingListener();
			AuditEventListener envers = new AuditEventListener();
			annotationSessionManager = new HibernateDbAnnotationSessionManager();
			annotationSessionManager.setHibernateConfigFile("/hibernate-envers.cfg.xml");
			annotationSessionManager.setPersistentClasses(Arrays.asList(Item.class.getName(), Note.class.getName()));
			annotationSessionManager.setDeleteEventListeners(Arrays.<DeleteEventListener> asList(recorder));
			annotationSessionManager.setSaveOrUpdateEventListeners(new ArrayList<SaveOrUpdateEventListener>(Arrays.asList(recorder)));
			annotationSessionManager.setPostInsertEventListeners(Arrays.<PostInsertEventListener> asList(envers, recorder));
			annotationSessionManager.setPostUpdateEventListeners(Arrays.<PostUpdateEventListener> asList(envers, recorder));
			annotationSessionManager.init();
		}
		return annotationSessionManager;
	}

	public static HibernateDbManager dbManager(DbSessionManager dbSessionManager) {
		HibernateDbManager dbManager = new HibernateDbManager();
		dbManager.setDbSessionManager(dbSessionManager);
		return dbManager;
	}

	/** Commits the calling thread's session and starts a new one. */
	public static void nextSession(DbSessionManager<Session> sessions) throws Exception {
		sessions.commitDbSession();
		sessions.startDbSession();
	}

	public interface Action {
		void run() throws Exception;
	}

	/** What the action prints to System.out. */
	public static String printedBy(Action action) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	/** Saves, updates and deletes an Item; returns what a RecordingListener heard of it. */
	public static List<String> recordedEvents(DbSessionManager<Session> sessions) throws Exception {
		String name = uniqueWord();
		Session session = sessions.startDbSession();
		Item item = new Item(name, null, null, null);
		session.saveOrUpdate(item);
		session.flush();
		item.setDescription("changed");
		session.flush();
		session.delete(item);
		sessions.commitDbSession();
		return RecordingListener.EVENTS.stream().filter(event -> event.endsWith(" " + name)).map(event -> event.split(" ")[0]).toList();
	}

	/**
	 * Letters no other run is likely to have stored, so that searches see this run's rows alone;
	 * a to p only, so the word never holds a fixed word that a test searches for, such as WOR.
	 */
	public static String uniqueWord() {
		Random random = new Random();
		StringBuilder word = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			word.append((char) ('a' + random.nextInt(16)));
		}
		return word.toString();
	}
}
