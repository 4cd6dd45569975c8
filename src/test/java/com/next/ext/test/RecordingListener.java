/*
 * A Hibernate listener that appends "kind name" for each Item event to a static synchronized list
 * shared by all instances, and ignores other entities. It extends the default delete listener and
 * calls super after recording, so deletes still take place. The save, insert and update callbacks
 * only record.
 */
package com.next.ext.test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.event.DeleteEvent;
import org.hibernate.event.PostInsertEvent;
import org.hibernate.event.PostInsertEventListener;
import org.hibernate.event.PostUpdateEvent;
import org.hibernate.event.PostUpdateEventListener;
import org.hibernate.event.SaveOrUpdateEvent;
import org.hibernate.event.SaveOrUpdateEventListener;
import org.hibernate.event.def.DefaultDeleteEventListener;

/**
 * A caller's listener: records "kind name" of each Item event that Hibernate hands it, and still
 * deletes, since it replaces the default delete listener.
 */
public class RecordingListener extends DefaultDeleteEventListener
		implements SaveOrUpdateEventListener, PostInsertEventListener, PostUpdateEventListener {
	/**
	 * Synchronized so that additions from several threads do not corrupt the list. Nothing here
	 * clears it.
	 */
	public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

	private void record(String kind, Object entity) {
		if (entity instanceof Item) {
			EVENTS.add(kind + " " + ((Item) entity).getName());
		}
	}

	@Override
	public void onDelete(DeleteEvent event) throws HibernateException {
		// The event is recorded before delegating, so an entry appears even when the delete itself
		// then fails.
		record("delete", event.getObject());
		super.onDelete(event);
	}

	public void onSaveOrUpdate(SaveOrUpdateEvent event) {
		record("saveOrUpdate", event.getObject());
	}

	public void onPostInsert(PostInsertEvent event) {
		record("postInsert", event.getEntity());
	}

	public void onPostUpdate(PostUpdateEvent event) {
		record("postUpdate", event.getEntity());
	}
}
