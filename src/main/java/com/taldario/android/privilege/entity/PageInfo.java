/*
 * Holds paging state: the total record count, the page size and the next page number, each boxed
 * so that it may be null.
 */
package com.taldario.android.privilege.entity;

public class PageInfo {
	/**
	 * Built with the no-arg constructor, all three fields stay null until a setter runs, so
	 * unboxing them can throw.
	 */
	private Long totalRecords;
	private Integer pageSize;// 每页大小
	private Integer nextPage;// 下一页的页码

	public PageInfo() {

	}

	/**
	 * Widens an int count into a Long, for example 250 becomes 250L; pageSize and nextPage are
	 * stored as given, null included.
	 */
	public PageInfo(int totalRecords,Integer pageSize, Integer nextPage) {
		super();
		this.totalRecords = Long.valueOf(totalRecords);
		this.pageSize = pageSize;
		this.nextPage = nextPage;
	}
	public PageInfo(Long totalRecords, Integer pageSize, Integer nextPage) {
		super();
		this.totalRecords = totalRecords;
		this.pageSize = pageSize;
		this.nextPage = nextPage;
	}

	public Integer getNextPage() {
		return nextPage;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public Long getTotalRecords() {
		return totalRecords;
	}
	

	public void setNextPage(Integer nextPage) {
		this.nextPage = nextPage;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public void setTotalRecords(Long totalRecords) {
		this.totalRecords = totalRecords;
	}
}
