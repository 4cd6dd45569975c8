/*
 * Advice methods that bracket work with a database session held by the injected manager. before
 * starts the session, afterNormalReturn commits it and afterExceptionReturn rolls it back, so
 * before is expected to run first and then one of the two after methods. around does not touch the
 * session; it times the intercepted call with a StopWatch and logs the result at debug level.
 */
package com.next.ext.core.db.aop;

import com.next.core.db.DbSessionManager;
import com.next.core.exception.AppException;

import org.apache.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.util.StopWatch;

public class HibernateDbSessionAdvice {

	DbSessionManager<Session> dbSessionManager;
	Logger logger = Logger.getLogger(getClass());

	/**
	 * Must be set before any advice method runs, because each of them dereferences
	 * dbSessionManager.
	 */
	@Required
	public void setDbSessionManager(DbSessionManager dbSessionManager) {
		this.dbSessionManager = dbSessionManager;
	}

	public void before() throws AppException {
		logger.debug("before");
		this.dbSessionManager.startDbSession();
		logger.debug("before-End");

	}

	public void afterNormalReturn() throws AppException {
		logger.debug("afterNormalReturn");
		this.dbSessionManager.commitDbSession();
		logger.debug("afterNormalReturn-ends");
	}

	public void afterExceptionReturn() throws AppException {
		logger.debug("afterExceptionReturn");
		this.dbSessionManager.rollbackDbSession();
		logger.debug("afterExceptionReturn-End");
	}

	public Object around(ProceedingJoinPoint call) throws Throwable {
		logger.debug("around");
		StopWatch stopWatch = new StopWatch();
		try {
			logger.debug("Starting " + call.getSignature());
			stopWatch.start(call.toShortString());
			// The target's result is returned unchanged; the finally block stops the watch and
			// logs even when proceed throws, and the throwable still propagates.
			return call.proceed();
		} finally {
			stopWatch.stop();
			logger.debug("End");
			logger.debug(stopWatch.prettyPrint());
		}
	}
}
