/*
 * Contract for a Long id; the persistence code here treats null or 0 as not yet saved.
 */
package com.next.ext.core.persistance;

public interface HasId {
  Long getId();
  void setId(Long id);
}
