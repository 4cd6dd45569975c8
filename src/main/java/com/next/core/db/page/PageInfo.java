package com.next.core.db.page;

/**
 * Criteria, order and page of a search. Page numbers start at 1; a page size of 0 or less means
 * no limit was asked for.
 */
public abstract class PageInfo {
	private int pageNo = 1;
	private int pageSize;

	/**
	 * @return the where clause, starting with " where ", or "" when there is none
	 */
	public abstract String getCriteria();

	/**
	 * @return the order by fields, or "" when there are none
	 */
	public abstract String getOrderByClause();

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
