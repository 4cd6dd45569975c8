/*
 * Runs HibernateDbIndexer's index save on a single background thread, so the caller's saveIndexes
 * returns before any index is written. Each queued task opens its own session through
 * dbSessionManager and saves inside a lock on the class. It commits when the save finishes and
 * rolls back otherwise. Failures are only printed and never reach the caller. The session manager
 * must be set before the first task runs.
 */
package com.next.ext.core.index;

import com.next.core.db.DbSessionManager;
import com.next.core.exception.AppException;
import com.next.ext.core.persistance.NextBasePersistanceInt;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.hibernate.Session;

public class ConcurrentHibernateDbIndexer extends HibernateDbIndexer implements ConcurrentIndexer<Session, NextBasePersistanceInt> {

	private DbSessionManager<Session> dbSessionManager;

	/**
	 * Holds at most 200 waiting saves.
	 */
	LinkedBlockingQueue<Runnable> changeSetQueue = new LinkedBlockingQueue<>(200);

	/**
	 * One core thread and one maximum, so saves run one at a time in submission order.
	 */
	ThreadPoolExecutor changeSetThreadPool = new ThreadPoolExecutor(1, 1, 1000, TimeUnit.SECONDS, changeSetQueue,
		    new RejectedExecutionHandler() {
		        @Override
		        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
		            try {
						// When the queue is full, the submitting thread blocks here until space
						// frees. If it is interrupted, the save is dropped after the trace is
						// printed.
						executor.getQueue().put(r);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		        }
			});

	@Override
	public void saveIndexes(NextBasePersistanceInt nextBasePersistance) throws AppException {

		// The object is captured as passed and is read when the task runs, not when it is queued.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Session dbSession;
				boolean saved = false;
				try {
					dbSession = dbSessionManager.startDbSession();
					// Locking on the class object serialises saves across every instance, not just
					// this one.
					synchronized (ConcurrentHibernateDbIndexer.class) {
						saveIndexes(dbSession, nextBasePersistance);
					}
					saved = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// A completed save is committed; a failed one is rolled back.
					try {
						if(saved) {
							dbSessionManager.commitDbSession();
						} else {
							// This also runs when startDbSession itself fails, since saved is
							// still false.
							dbSessionManager.rollbackDbSession();
						}
					} catch (AppException e) {
						e.printStackTrace();
					}
				}
			}
		};

		changeSetThreadPool.execute(r);
	}

	public DbSessionManager<Session> getDbSessionManager() {
		return dbSessionManager;
	}

	public void setDbSessionManager(DbSessionManager<Session> dbSessionManager) {
		this.dbSessionManager = dbSessionManager;
	}
}
