/*
 * Builds one Hibernate SessionFactory from named mapped classes, classes found by scanning named
 * packages, and a config file, then hands out sessions by caller-chosen string key. init must run
 * before any session method, since each one uses the factory it sets. A key moves through
 * startDbSession, which opens a session and begins its transaction, then any number of
 * getDbSession calls, then commitDbSession or rollbackDbSession, which end the transaction, close
 * the session and drop the key.
 */
package com.next.ext.core.db;

import com.next.core.db.DbSessionManagerAbstract;
import com.next.core.exception.AppException;
import com.next.core.reflection.ReflectionUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.springframework.beans.factory.annotation.Required;

public class HibernateDbSessionManager extends DbSessionManagerAbstract<Session> {
	Logger logger = Logger.getLogger(this.getClass());

	private String hibernateConfigFile;
	private List<String> persistentPackages;
	private List<String> persistentClasses;

	@Required
	public void setHibernateConfigFile(String hibernateConfigFile) {
		this.hibernateConfigFile = hibernateConfigFile;
	}

	@Required
	public void setPersistentPackages(List<String> persistentPackages) {
		this.persistentPackages = persistentPackages;
	}

	@Required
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

	/**
	 * Runs its body only while no factory exists, so calls after a success do nothing. Any
	 * failure, including a class name that does not load, logs the classes listed so far and is
	 * rethrown as ExceptionInInitializerError with the factory left null.
	 */
	public void init() {
		if (sessionFactory == null) {
			StringBuilder sb = new StringBuilder("Classes being configured are :\n");

			try {
				logger.debug("Initializing Hibernate Session Factory");
				Configuration conf = new Configuration();
				// Numbering runs across both lists: two named classes followed by a package
				// holding three classes give entries 1 to 5.
				int count = 1;
				if (persistentClasses != null) {
					for (String oneClass : persistentClasses) {
						sb.append(count + ". " + oneClass + "\n");
						conf.addClass(Class.forName(oneClass));
						count++;
					}
				}
				if (persistentPackages != null) {
					for (String onePackage : persistentPackages) {
						logger.debug("Inspecting package [" + onePackage + "] for classes ");
						Class[] classesInPackage = ReflectionUtil.getClasses(onePackage);
						for (Class<?> oneClass : classesInPackage) {
							sb.append(count + ". " + oneClass.getName() + "\n");
							conf.addClass(oneClass);
							count++;
						}
					}
				}
				if (logger.isInfoEnabled()) {
					logger.info(sb.toString());
				}
				logger.debug("Configuring hibernate with file " + hibernateConfigFile);
				// The config file is applied only after all classes are added, and the factory is
				// built from that combined configuration.
				sessionFactory = conf.configure(hibernateConfigFile).buildSessionFactory();
				logger.debug("connection.release_mode = " + conf.getProperty("connection.release_mode"));
				logger.debug("hibernate.connection.release_mode = " + conf.getProperty("hibernate.connection.release_mode"));
			} catch (Throwable ex) {
				logger.debug(sb.toString());
				ex.printStackTrace();
				throw new ExceptionInInitializerError(ex);
			}
		}
	}

	@Override
	public Session startDbSession(String key) throws AppException {
		Session session = sessionMap.get(key);

		// A closed session left under the key does not block reuse; it is replaced below.
		if ((session != null) && session.isOpen()) {
			throw new AppException("Session already exists");
		}
		session = sessionFactory.openSession();
		try {
			session.getTransaction().begin();
		} catch (HibernateException ex) {
			// a session whose transaction cannot begin is closed, not kept
			session.close();
			throw ex;
		}
		// The key is stored only after the transaction has begun, so a failed start leaves no
		// entry.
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
		// If commit or close throws, the key stays in the map, so the caller can still reach the
		// session through getDbSession or end it with rollbackDbSession.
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
	 * Counts keys in the map, which includes any left there by a failed commit.
	 */
	public int getActiveDbSession() {
		return sessionMap.size();
	}

}
