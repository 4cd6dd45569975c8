package com.next.core.db;

/**
 * Query criteria taken by DBManager implementations' runQuery.
 */
public interface Criteria {

}
