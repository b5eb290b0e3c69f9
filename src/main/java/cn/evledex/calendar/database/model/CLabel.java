/*
 * Holds one row of the Clabel table: an id, a sequence number, a type name, a description, an
 * order value and a path. Every setter returns the same object for chaining. No field has an
 * initializer, so the strings start as null and the ints as 0.
 */
package cn.evledex.calendar.database.model;

import cn.evledex.library.base.BaseEntity;
import cn.evledex.library.database.annotations.DbFields;
import cn.evledex.library.database.annotations.DbTables;

/**
 * 日历表
 */
@DbTables(tableName="Clabel") 
public class CLabel extends BaseEntity<CLabel> {

	/**
	 * Read only by Java serialization, which rejects streams written with a different value.
	 */
	private static final long serialVersionUID = 1L;
	
	@DbFields(autoIncrement = "true") 
    private int id;
	public int getId() {
		return id;
	}
	public CLabel setId(int id) {
		this.id = id;
		return this;
	}
	@DbFields(columnName = "seq_no")
	private int seq_no;
	public int getSeq_no() {
		return seq_no;
	}
	public CLabel setSeq_no(int seq_no) {
		this.seq_no = seq_no;
		return this;
	}
	@DbFields(columnName = "type_name")
	private String type_name;
	public String getType_name() {
		return type_name;
	}
	public CLabel setType_name(String type_name) {
		this.type_name = type_name;
		return this;
	}
	@DbFields(columnName = "description")
	private String description;
	public String getDescription() {
		return description;
	}
	public CLabel setDescription(String description) {
		this.description = description;
		return this;
	}
	/**
	 * The Java field is order but the column is orders, so anything that queries by column must
	 * use orders.
	 */
	@DbFields(columnName = "orders")
	private int order;
	public int getOrder() {
		return order;
	}
	public CLabel setOrder(int order) {
		this.order = order;
		return this;
	}
	
	@DbFields(columnName = "path")
	private String path;
	public String getPath() {
		return path;
	}
	public CLabel setPath(String path) {
		this.path = path;
		return this;
	}
	
}
