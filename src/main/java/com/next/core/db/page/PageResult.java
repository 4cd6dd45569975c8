/*
 * Plain holder filled by a search with the page reached and its objects. Until their setters run,
 * these are 0 and null.
 */
package com.next.core.db.page;

import java.util.List;

/**
 * One page of search results.
 */
public class PageResult<T> {
	private int currentPage;
	private List<T> resultList;

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public List<T> getResultList() {
		return resultList;
	}

	public void setResultList(List<T> resultList) {
		this.resultList = resultList;
	}
}
