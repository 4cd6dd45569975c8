/*
 * Builds one Hibernate SessionFactory from annotated classes, optional event listeners, a config
 * file and, when an environment variable holds service credentials as JSON, a PostgreSQL
 * connection taken from them; it then hands out sessions by caller-chosen string key. Settings and
 * listener lists come in through the setters, and init must run before any session method, since
 * they all use the factory it sets. Each key goes through startDbSession, which opens a session
 * and begins a transaction, then getDbSession as often as needed, then commitDbSession or
 * rollbackDbSession, which end the transaction, close the session and drop the key.
 */
package com.next.ext.core.db;

import com.next.core.db.DbSessionManagerAbstract;
import com.next.core.exception.AppException;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.event.DeleteEventListener;
import org.hibernate.event.PostInsertEventListener;
import org.hibernate.event.PostUpdateEventListener;
import org.hibernate.event.PreInsertEventListener;
import org.hibernate.event.PreUpdateEventListener;
import org.hibernate.event.SaveOrUpdateEventListener;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Required;

public class UhuruHibernateDbAnnotationSessionManager extends DbSessionManagerAbstract<Session> {
	Logger logger = Logger.getLogger(this.getClass());
	private String hibernateConfigFile;
	/**
	 * Fully qualified names loaded with Class.forName in init; null means no annotated classes are
	 * added.
	 */
	private List<String> persistentClasses;

	/**
	 * Each listener list is read only by init; a null or empty list leaves Hibernate's own
	 * listeners of that kind in place.
	 */
	private List<DeleteEventListener> deleteEventListeners;
	private List<SaveOrUpdateEventListener> saveOrUpdateEventListeners;
	private List<PostUpdateEventListener> postUpdateEventListeners;
	private List<PostInsertEventListener> postInsertEventListeners;
	private List<PreInsertEventListener> preInsertEventListeners;
	private List<PreUpdateEventListener> preUpdateEventListeners;

	@Required
	public void setHibernateConfigFile(String hibernateConfigFile) {
		this.hibernateConfigFile = hibernateConfigFile;
	}

	public void setPersistentClasses(List<String> persistentClasses) {
		this.persistentClasses = persistentClasses;
	}

	/**
	 * Holds at most one open session per key; the concurrent map lets threads using different keys
	 * start and end sessions at the same time.
	 */
	private final Map<String, Session> sessionMap = new ConcurrentHashMap<String, Session>();

	private SessionFactory sessionFactory;

	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	// Hides values that may carry credentials when they are printed
	private static String mask(Object value) {
		return value == null ? null : "****";
	}

	/**
	 * Does nothing once a factory exists. Any failure, such as an unloadable class name, malformed
	 * JSON or a missing credential field, is printed and rethrown as ExceptionInInitializerError
	 * with the factory left null.
	 */
	public void init() {
		if (sessionFactory == null) {

			try {
				logger.debug("Initializing Hibernate Session Factory");
				AnnotationConfiguration conf = new AnnotationConfiguration();
				if (persistentClasses != null) {
					for (String oneClass : persistentClasses) {
						conf.addAnnotatedClass(Class.forName(oneClass));
					}
				}

				logger.debug("Configuring hibernate with file " + hibernateConfigFile);

				System.out.println("Applying all listeners");
				// Except for save-or-update, a non-empty list replaces Hibernate's listeners of
				// that kind outright.
				if ((deleteEventListeners != null) && (deleteEventListeners.size() > 0)) {
					conf.getEventListeners().setDeleteEventListeners(
							deleteEventListeners.toArray(new DeleteEventListener[deleteEventListeners.size()]));
				}
				if ((saveOrUpdateEventListeners != null) && (saveOrUpdateEventListeners.size() > 0)) {
					// Hibernate's current save-or-update listeners are appended to the configured
					// list, so the configured ones run first and the defaults still run after
					// them; this adds to the injected list itself.
					saveOrUpdateEventListeners.addAll(Arrays.asList(conf.getEventListeners().getSaveOrUpdateEventListeners()));
					conf.getEventListeners().setSaveOrUpdateEventListeners(
							saveOrUpdateEventListeners.toArray(new SaveOrUpdateEventListener[saveOrUpdateEventListeners.size()]));
				}
				if ((postUpdateEventListeners != null) && (postUpdateEventListeners.size() > 0)) {
					conf.getEventListeners().setPostUpdateEventListeners(
							postUpdateEventListeners.toArray(new PostUpdateEventListener[postUpdateEventListeners.size()]));
				}
				if ((postInsertEventListeners != null) && (postInsertEventListeners.size() > 0)) {
					conf.getEventListeners().setPostInsertEventListeners(
							postInsertEventListeners.toArray(new PostInsertEventListener[postInsertEventListeners.size()]));
				}
				if ((preInsertEventListeners != null) && (preInsertEventListeners.size() > 0)) {
					conf.getEventListeners().setPreInsertEventListeners(
							preInsertEventListeners.toArray(new PreInsertEventListener[preInsertEventListeners.size()]));
				}
				if ((preUpdateEventListeners != null) && (preUpdateEventListeners.size() > 0)) {
					conf.getEventListeners().setPreUpdateEventListeners(
							preUpdateEventListeners.toArray(new PreUpdateEventListener[preUpdateEventListeners.size()]));
				}
				// Read before the file is loaded so its presence can be logged; only a masked form
				// is written.
				String systemVariable = System.getenv("VCAP_SERVICES");
				logger.debug("VCAP_SERVICES = " + mask(systemVariable));
				// The file is loaded before the credential override, so the properties set below
				// replace its values for those keys.
				conf = conf.configure(hibernateConfigFile);

				System.out.println("connection.url=" + conf.getProperty("connection.url"));
				System.out.println("connection.username=" + conf.getProperty("connection.username"));
				System.out.println("connection.password=" + mask(conf.getProperty("connection.password")));
				// Override the connection settings with the bound PostgreSQL service credentials, if any
				if ((systemVariable != null) && (!systemVariable.trim().equals(""))) {
					JSONObject jsonObject = new JSONObject(systemVariable);
					// Only the first entry of this array is used; an absent or empty array, or a
					// missing credential field, makes getJSONArray, get or getString throw, which
					// fails init.
					JSONArray jsonArray = jsonObject.getJSONArray("postgresql-9.0");
					System.out.println("jsonArray=" + mask(jsonArray));
					JSONObject credentials = ((JSONObject) jsonArray.get(0)).getJSONObject("credentials");
					System.out.println("credentials=" + mask(credentials));
					String dbName = credentials.getString("name");
					String host = credentials.getString("host");
					// host and user are read and printed but not used further; the URL and login
					// take hostname and username.
					String hostname = credentials.getString("hostname");
					String port = credentials.getString("port");
					String user = credentials.getString("user");
					String username = credentials.getString("username");
					String password = credentials.getString("password");

					System.out.println("DbName=" + dbName);
					System.out.println("host=" + host);
					System.out.println("hostname=" + hostname);
					System.out.println("port=" + port);
					System.out.println("user=" + user);
					System.out.println("username=" + username);
					System.out.println("password=" + mask(password));
					String connectionUrl = "jdbc:postgresql://" + hostname + ":" + port + "/" + dbName;
					conf.setProperty("hibernate.connection.url", connectionUrl);
					conf.setProperty("hibernate.connection.username", username);
					conf.setProperty("hibernate.connection.password", password);
				}
				// Printed again so values before and after the override can be compared; this
				// method sets only the prefixed keys, not these unprefixed ones.
				System.out.println("connection.url=" + conf.getProperty("connection.url"));
				System.out.println("connection.username=" + conf.getProperty("connection.username"));
				System.out.println("connection.password=" + mask(conf.getProperty("connection.password")));

				System.out.println("hibernate.connection.url=" + conf.getProperty("hibernate.connection.url"));
				System.out.println("hibernate.connection.username=" + conf.getProperty("hibernate.connection.username"));
				System.out.println("hibernate.connection.password=" + mask(conf.getProperty("hibernate.connection.password")));

				// The factory is built from the final configuration, including listeners and any
				// credential override.
				sessionFactory = conf.buildSessionFactory();

				System.out.println("connection.url=" + conf.getProperty("connection.url"));
				System.out.println("connection.username=" + conf.getProperty("connection.username"));
				System.out.println("connection.password=" + mask(conf.getProperty("connection.password")));
			} catch (Throwable ex) {
				ex.printStackTrace();
				throw new ExceptionInInitializerError(ex);
			}
		}
	}

	@Override
	public Session startDbSession(String key) throws AppException {
		Session session = sessionMap.get(key);

		// Only an open session under the key blocks a new one; a closed one is replaced.
		if ((session != null) && session.isOpen()) {
			throw new AppException("Session already exists");
		}
		// Throws NullPointerException if init has not built the factory.
		session = sessionFactory.openSession();
		try {
			session.getTransaction().begin();
		} catch (HibernateException ex) {
			// a session whose transaction cannot begin is closed, not kept
			session.close();
			throw ex;
		}
		// Stored only after begin succeeds, so a failed start leaves no entry.
		sessionMap.put(key, session);
		return session;
	}

	@Override
	public Session getDbSession(String key) throws AppException {
		Session session = sessionMap.get(key);

		if ((session == null) || (!session.isOpen())) {
			throw new AppException("Session do not exists");
		}
		return session;
	}

	public void commitDbSession(String key) throws AppException {
		Session session = sessionMap.get(key);

		if ((session == null) || (!session.isOpen())) {
			throw new AppException("Session do not exists");
		}
		// If commit or close throws, the entry stays, so the caller can still reach the session
		// with getDbSession or end it with rollbackDbSession.
		try {
			session.getTransaction().commit();
			session.close();
			sessionMap.remove(key);
		} catch (HibernateException ex) {
			logger.error("Unable to commit and close the conenction", ex);
			throw new AppException(ex);
		}
	}

	public void rollbackDbSession(String key) throws AppException {
		Session session = sessionMap.get(key);

		if ((session == null) || (!session.isOpen())) {
			throw new AppException("Session do not exists");
		}
		try {
			session.getTransaction().rollback();
			session.close();
			sessionMap.remove(key);
		} catch (HibernateException ex) {
			logger.error("Unable to commit and close the conenction", ex);
			// a failed rollback still releases the session and its key
			sessionMap.remove(key);
			if (session.isOpen()) {
				session.close();
			}
			throw new AppException(ex);
		}
	}

	/**
	 * Counts map entries, which includes one left by a failed commit.
	 */
	public int getActiveDbSession() {
		return sessionMap.size();
	}

	public List<DeleteEventListener> getDeleteEventListeners() {
		return deleteEventListeners;
	}

	public void setDeleteEventListeners(List<DeleteEventListener> deleteEventListeners) {
		this.deleteEventListeners = deleteEventListeners;
	}

	/**
	 * After init, a non-empty list returned here also holds the Hibernate defaults appended to it.
	 */
	public List<SaveOrUpdateEventListener> getSaveOrUpdateEventListeners() {
		return saveOrUpdateEventListeners;
	}

	public void setSaveOrUpdateEventListeners(List<SaveOrUpdateEventListener> saveOrUpdateEventListeners) {
		this.saveOrUpdateEventListeners = saveOrUpdateEventListeners;
	}

	public List<PostUpdateEventListener> getPostUpdateEventListeners() {
		return postUpdateEventListeners;
	}

	public void setPostUpdateEventListeners(List<PostUpdateEventListener> postUpdateEventListeners) {
		this.postUpdateEventListeners = postUpdateEventListeners;
	}

	public List<PostInsertEventListener> getPostInsertEventListeners() {
		return postInsertEventListeners;
	}

	public void setPostInsertEventListeners(List<PostInsertEventListener> postInsertEventListeners) {
		this.postInsertEventListeners = postInsertEventListeners;
	}

	public List<PreInsertEventListener> getPreInsertEventListeners() {
		return preInsertEventListeners;
	}

	public void setPreInsertEventListeners(List<PreInsertEventListener> preInsertEventListeners) {
		this.preInsertEventListeners = preInsertEventListeners;
	}

	public List<PreUpdateEventListener> getPreUpdateEventListeners() {
		return preUpdateEventListeners;
	}

	public void setPreUpdateEventListeners(List<PreUpdateEventListener> preUpdateEventListeners) {
		this.preUpdateEventListeners = preUpdateEventListeners;
	}
}
