/*
 * Mutable bean for one page of a paged query: the caller sets the page number, page size, a
 * condition object of the element type and an order string, and the query fills in the totals and
 * the record list. Getters and setters only read and write fields, with no range or consistency
 * checks.
 */
package cn.evledex.common.database.model;

import java.io.Serializable;
import java.util.List;

/**
 * 基础分页实体类
 */
public class Page<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private int pageNum; // 当前页码

	private int pageSize; // 页面大小

	private int totalSize; // 总条数

	private int resultNum; // 查询返回记录数

	private T conditions; // 查询条件

	private String order;

	private List<T> result; // 记录列表

	/**
	 * Defaults to page number 1 with 20 records per page, zero counts, and no conditions, order or
	 * records.
	 */
	public Page() {
		this.pageNum = 1;
		this.pageSize = 20;
		this.totalSize = 0;
		this.resultNum = 0;
		this.conditions = null;
		this.order = null;
		this.result = null;
	}

	public T getConditions() {
		return conditions;
	}

	public String getOrder() {
		return order;
	}

	public int getPageNum() {
		return pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public List<T> getResult() {
		return result;
	}

	public int getResultNum() {
		return resultNum;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setConditions(T conditions) {
		this.conditions = conditions;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setResult(List<T> result) {
		this.result = result;
	}

	public void setResultNum(int resultNum) {
		this.resultNum = resultNum;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}
}
