/*
 * Contract for reading and writing the Long id of an object's creator.
 */
package com.next.ext.core.persistance;

public interface HasCreator {
	Long getCreatorId();
	void setCreatorId(Long creatorId);
}
