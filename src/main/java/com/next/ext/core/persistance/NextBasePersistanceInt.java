/*
 * Bundles all six Has* contracts; BasePersistanceHelper accepts only entities that implement it.
 */
package com.next.ext.core.persistance;

public interface NextBasePersistanceInt extends HasId, HasVersion, HasCreationDate, HasModificationDate, HasCreator, HasModifier {

}
