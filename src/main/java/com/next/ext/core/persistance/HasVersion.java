/*
 * Contract for a version number held as a primitive int, so it can never be null.
 */
package com.next.ext.core.persistance;

public interface HasVersion {

	int getVer();
	void setVer(int version);
}
