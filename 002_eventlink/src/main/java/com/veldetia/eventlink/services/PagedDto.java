package com.veldetia.eventlink.services;

import java.util.List;

/**
 * Container for paged dtos. Provides paging info: page count, current page
 * number.
 * 
 * @see PagingOptions for sending parameters to report method
 */
public class PagedDto<I> {

	/**
	 * Total number of pages (page size is defined during request with
	 * {@link PagingOptions}
	 */
	private int pages = 1;
	/** Current page, starting from 0 */
	private int page = 0;
	/** Items that are located on current page */
	private List<I> items;
	/** Total amount of items found */
	private long totalAmount;

	/**
	 * The defaults are one page, page 0 and a total of 0, with items left null.
	 */
	public PagedDto() {
		// empty
	}

	public PagedDto(List<I> items, int pages, int page, long totalAmount) {
		this.items = items;
		this.pages = pages;
		this.page = page;
		this.totalAmount = totalAmount;
	}

	/**
	 * Leaves totalAmount at 0, so callers who use this constructor cannot tell an unknown total
	 * from an empty one.
	 */
	public PagedDto(List<I> items, int pages, int page) {
		this.items = items;
		this.pages = pages;
		this.page = page;
	}

	public List<I> getItems() {
		return items;
	}

	public int getPages() {
		return pages;
	}

	public int getPage() {
		return page;
	}

	public long getTotalAmount() {
		return totalAmount;
	}

}
