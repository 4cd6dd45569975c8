/*
 * Contract for reading and writing the Long id of an object's last modifier.
 */
package com.next.ext.core.persistance;

public interface HasModifier {
	Long getModifierId();
	void setModifierId(Long modifierId);
}
