/*
 * Builds one Hibernate SessionFactory from annotated classes, a config file and optional event
 * listeners, then keeps one open session per caller-supplied key in a shared map. init must run
 * before any session call, because startDbSession uses the factory without checking it. A
 * session's life follows a fixed order: startDbSession opens it and begins its transaction,
 * getDbSession hands it out, and commitDbSession or rollbackDbSession ends the transaction, closes
 * it and removes its key. Each of these calls throws AppException when the key has no open
 * session.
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
import org.hibernate.event.SaveOrUpdateEventListener;
import org.springframework.beans.factory.annotation.Required;

public class HibernateDbAnnotationSessionManager extends DbSessionManagerAbstract<Session>
{
	Logger logger=Logger.getLogger(this.getClass());
	
	/**
	 * Hibernate configuration file
	 */
	private String hibernateConfigFile;	
	
	
	/**
	 * full qualified classes for which session factory is going
	 * to get instantiated
	 */
	private List<String> persistentClasses;
	
	/**
	 * Injected listener lists. A null or empty list leaves Hibernate's configured listeners for
	 * that event as they are.
	 */
	private List<DeleteEventListener> deleteEventListeners;
	private List<SaveOrUpdateEventListener> saveOrUpdateEventListeners;
	private List<PostUpdateEventListener> postUpdateEventListeners;
	private List<PostInsertEventListener> postInsertEventListeners;
	
	
	
	/**
	 * Sets the Hibernate configuration file path
	 * @param hibernateConfigFile
	 */
	@Required
	public void setHibernateConfigFile(String hibernateConfigFile)
	{
		this.hibernateConfigFile=hibernateConfigFile;
	}
	
	/**
	 * sets the class names as string.
	 * @param persistentClasses
	 */
	public void setPersistentClasses(List<String> persistentClasses)
	{
		this.persistentClasses=persistentClasses;
	}
	
	/**
	 * Key to the open session started under it. A ConcurrentHashMap lets separate keys be started
	 * and ended from different threads.
	 */
	private final Map<String,Session> sessionMap=new ConcurrentHashMap<String,Session>();	
	
	private SessionFactory sessionFactory;
	
	public SessionFactory getSessionFactory() 
	{
		return sessionFactory;
	}
	
	/**
	 * Does nothing once the factory exists, so repeated calls keep the first factory.
	 */
	public void init()
	{	
		if(sessionFactory==null)
		{
			try {
				logger.debug("Initializing Hibernate Session Factory");
		        
				AnnotationConfiguration conf=new AnnotationConfiguration();
				
				//add all classes which are going to be persisted.
		        if(persistentClasses!=null)
		        {
			        for (String oneClass : persistentClasses) 
			        {
			        	// Each name must resolve on the classpath. ClassNotFoundException is
			        	// caught below and rethrown as ExceptionInInitializerError.
			        	conf.addAnnotatedClass(Class.forName(oneClass));
					}
		        }
		        
		        logger.debug("Configuring hibernate with file "+hibernateConfigFile);
		        // apply the configured event listeners
				System.out.println("Applying all listeners");
		        if(deleteEventListeners!=null && deleteEventListeners.size()>0)
		        {
		        	System.out.println("Setting Delete Listeners");
			        conf.getEventListeners().setDeleteEventListeners(deleteEventListeners.toArray(new DeleteEventListener[deleteEventListeners.size()]));
		        }
		        
		        if(saveOrUpdateEventListeners!=null && saveOrUpdateEventListeners.size()>0)
		        {
		        	System.out.println("Setting saveOrUpdateEvent Listeners");

		        	// Hibernate's existing save-or-update listeners are appended after the
		        	// injected ones, so both sets stay registered with the injected ones earlier
		        	// in the array. The addAll grows the injected list itself.
		        	saveOrUpdateEventListeners.addAll(Arrays.asList(conf.getEventListeners().getSaveOrUpdateEventListeners()));
			        conf.getEventListeners().setSaveOrUpdateEventListeners(saveOrUpdateEventListeners.toArray(new SaveOrUpdateEventListener[saveOrUpdateEventListeners.size()]));
		        }
		        
		        if(postUpdateEventListeners!=null && postUpdateEventListeners.size()>0)
		        {
		        	System.out.println("Setting postUpdateEvent Listeners");
			        conf.getEventListeners().setPostUpdateEventListeners(postUpdateEventListeners.toArray(new PostUpdateEventListener[postUpdateEventListeners.size()]));
		        }
		        
		        if(postInsertEventListeners!=null && postInsertEventListeners.size()>0)
		        {
		        	System.out.println("Setting postInsertEvent Listeners");
			        conf.getEventListeners().setPostInsertEventListeners(postInsertEventListeners.toArray(new PostInsertEventListener[postInsertEventListeners.size()]));
		        }
		        
		        System.out.println("setSaveOrUpdateEventListeners = "+conf.getEventListeners().getSaveOrUpdateEventListeners());
		        System.out.println("setSaveOrUpdateEventListeners = "+conf.getEventListeners().getSaveOrUpdateEventListeners()[0]);
		        
				// The config file is applied after the classes and listeners are registered, and
				// the factory is built from that combined configuration.
				sessionFactory = conf.configure(hibernateConfigFile).buildSessionFactory();
				System.out.println("setSaveOrUpdateEventListeners = "+conf.getEventListeners().getSaveOrUpdateEventListeners());
		        System.out.println("setSaveOrUpdateEventListeners = "+conf.getEventListeners().getSaveOrUpdateEventListeners()[0]);
		        
		        
		        logger.debug("connection.release_mode = "+conf.getProperty("connection.release_mode"));
		        logger.debug("hibernate.connection.release_mode = "+conf.getProperty("hibernate.connection.release_mode"));
		        logger.debug("hibernate.connection.release_mode = "+conf.getProperty("hibernate.connection.release_mode"));
			} catch (Throwable ex) {
				// Make sure you log the exception, as it might be swallowed
				ex.printStackTrace();
				// Any failure, including Errors, leaves sessionFactory null and is rethrown
				// unchecked.
				throw new ExceptionInInitializerError(ex);
			}
		}
	}

	
	/**
	 * Create a {@link Session} from the {@link #sessionFactory} and put it in the {@link #sessionMap}
	 * 
	 */
	@Override
	public Session startDbSession(String requestedId) throws AppException 
	{		
		// A key whose stored session is closed counts as free, and its entry is overwritten below.
		Session session=sessionMap.get(requestedId);
		if(session!=null && session.isOpen())
		{
			throw new AppException("Session already exists");
		}
		else
		{
			session=sessionFactory.openSession();
			
			try
			{
				// The transaction begins before the session is stored, so every mapped session
				// already has an active transaction.
				session.getTransaction().begin();
			}
			catch(HibernateException ex)
			{
				// a session whose transaction cannot begin is closed, not kept
				session.close();
				throw ex;
			}
			// The entry is stored only after the transaction has begun.
			sessionMap.put(requestedId,session);
		}
		
		return session;
	}

	/**
	 *  Get the {@link Session} from the {@link #sessionMap}. If it does not exist then 
	 * it will throw an exception otherwise return the {@link Session}
	 * 
	 */
	@Override
	public Session getDbSession(String requestedId) throws AppException
	{
		// Only looks the session up; its transaction is left running.
		Session session=sessionMap.get(requestedId);
		
		if(session!=null && session.isOpen())
		{
			return session;
		}
		else
		{
			throw new AppException("Session do not exists");
		}
	}	
	
	public void commitDbSession(String requestedId) throws AppException
	{
		Session session=sessionMap.get(requestedId);
		
		if(session!=null && session.isOpen())
		{
			try
			{
				// The key is removed only after both commit and close succeed, so a failed commit
				// leaves the entry in the map.
				session.getTransaction().commit();
				session.close();
				sessionMap.remove(requestedId);
			}
			catch(HibernateException ex)
			{
				logger.error("Unable to commit and close the conenction",ex);
				throw new AppException(ex);
			}
		}
		else
		{
			throw new AppException("Session do not exists");
		}
	}	
	
	public void rollbackDbSession(String requestedId) throws AppException 
	{
		Session session=sessionMap.get(requestedId);
		
		if(session!=null && session.isOpen())
		{
			try
			{
				// Unlike commit, the catch block below removes the key and closes the session even
				// when rollback fails.
				session.getTransaction().rollback();
				session.close();
				sessionMap.remove(requestedId);
			}
			catch(HibernateException ex)
			{
				logger.error("Unable to commit and close the conenction",ex);
				// a failed rollback still releases the session and its key
				sessionMap.remove(requestedId);
				if(session.isOpen())
				{
					session.close();
				}
				throw new AppException(ex);
			}
		}
		else
		{
			throw new AppException("Session do not exists");
		}		
	}
	
	/**
	 * Counts keys still in the map. That can include a session closed outside this class, since
	 * nothing here prunes closed entries.
	 */
	public int getActiveDbSession()
	{
		return sessionMap.size();
	}

	public List<DeleteEventListener> getDeleteEventListeners()
	{
		return deleteEventListeners;
	}

	public void setDeleteEventListeners(List<DeleteEventListener> deleteEventListeners)
	{
		this.deleteEventListeners = deleteEventListeners;
	}

	public List<SaveOrUpdateEventListener> getSaveOrUpdateEventListeners()
	{
		return saveOrUpdateEventListeners;
	}

	public void setSaveOrUpdateEventListeners(List<SaveOrUpdateEventListener> saveOrUpdateEventListeners)
	{
		this.saveOrUpdateEventListeners = saveOrUpdateEventListeners;
	}

	public List<PostUpdateEventListener> getPostUpdateEventListeners()
	{
		return postUpdateEventListeners;
	}

	public void setPostUpdateEventListeners(List<PostUpdateEventListener> postUpdateEventListeners)
	{
		this.postUpdateEventListeners = postUpdateEventListeners;
	}

	public List<PostInsertEventListener> getPostInsertEventListeners()
	{
		return postInsertEventListeners;
	}

	public void setPostInsertEventListeners(List<PostInsertEventListener> postInsertEventListeners)
	{
		this.postInsertEventListeners = postInsertEventListeners;
	}
}
