/*
 * Holds one entry of the LabelSquare table: a published label with its author, name, description,
 * colour, calendar count, publish date, subscription and ownership flags, a calendarCID and a
 * path. Fields are public and also have getters and chained setters, so callers can read or write
 * them either way with the same effect. String fields have no initializer and start as null,
 * unlike Label, where they start empty.
 */
package cn.evledex.calendar.database.model;

import cn.evledex.library.base.BaseEntity;
import cn.evledex.library.database.annotations.DbFields;
import cn.evledex.library.database.annotations.DbTables;

/**  
 * 标签广场表 
 */
@DbTables(tableName="LabelSquare") 
public class LabelSquare extends BaseEntity<LabelSquare> {  
	
	 /**
	  * Read only by Java serialization, which rejects streams written with a different value.
	  */
	 private static final long serialVersionUID = -5198747211628361688L;

	    /**
	     * Status values. isSubscripted starts at 0, the same number as STATUS_DISSUBSCRIBED.
	     */
	    public static final int STATUS_DISSUBSCRIBED = 0;
	    public static final int STATUS_SUBSCRIBED = 1;

	    /**
	     * Public and marked auto-increment; it starts at 0 on a new object.
	     */
	    @DbFields(autoIncrement = "true") 
	    public int id = 0;
		public int getId() {
			return id;
		}
		public LabelSquare setId(int id) {
			this.id = id;
	        return this;
		}
		
		@DbFields(columnName = "seqNo")
		public String seqNo;
		
		public String getSeqNo() {
			return seqNo;
		}
		public LabelSquare setSeqNo(String seqNo) {
			this.seqNo = seqNo;
			return this;
		}
		
		@DbFields(columnName = "author")
        public String author;
		public String getAuthor() {
			return author;
		}
		public LabelSquare setAuthor(String author) {
			this.author = author;
			return this;
		}
		
		@DbFields(columnName = "labelName")
        public String labelName;
		public String getLabelName() {
			return labelName;
		}
		public LabelSquare setLabelName(String labelName) {
			this.labelName = labelName;
			return this;
		}
		
		@DbFields(columnName = "description")
        public String description;
		public String getDescription() {
			return description;
		}
		public LabelSquare setDescription(String description) {
			this.description = description;
			return this;
		}
		
		@DbFields(columnName = "color")
		public String color;
		public String getColor() {
			return color;
		}
		public LabelSquare setColor(String color) {
			this.color = color;
			return this;
		}
		
		/**
		 * calendarCount is an int with no initializer, so it reads 0 until set.
		 */
		@DbFields(columnName = "calendarCount")
		public int calendarCount;
		public int getCalendarCount() {
			return calendarCount;
		}
		public LabelSquare setCalendarCount(int calendarCount) {
			this.calendarCount = calendarCount;
			return this;
		}
		
		/**
		 * Kept as a String, so no date parsing or format check happens in this class.
		 */
		@DbFields(columnName = "publishDate")
        public String publishDate;
		public String getPublishDate() {
			return publishDate;
		}
		public LabelSquare setPublishDate(String publishDate) {
			this.publishDate = publishDate;
			return this;
		}
		
		@DbFields(columnName = "isSubscripted")
        public int isSubscripted;
		public int getIsSubscripted() {
			return isSubscripted;
		}
		public LabelSquare setIsSubscripted(int isSubscripted) {
			this.isSubscripted = isSubscripted;
			return this;
		}
		
		/**
		 * isOwner and calendarCID below are ints that read 0 until set.
		 */
		@DbFields(columnName = "isOwner")
        public int isOwner;
		public int getIsOwner() {
			return isOwner;
		}
		public LabelSquare setIsOwner(int isOwner) {
			this.isOwner = isOwner;
			return this;
		}

		@DbFields(columnName = "calendarCID")
		public int calendarCID;
		public int getCalendarCID() {
			return calendarCID;
		}
		public LabelSquare setCalendarCID(int calendarCID) {
			this.calendarCID = calendarCID;
			return this;
		}

		@DbFields(columnName = "path")
		public String path;
		public String getPath() {
			return path;
		}
		public LabelSquare setPath(String path) {
			this.path = path;
			return this;
		}
		
		/**
		 * Prints every field, including calendarCID and path.
		 */
		@Override
		public String toString() {
			return "LabelSquare [id=" + id + ", seqNo=" + seqNo + ", author="
					+ author + ", labelName=" + labelName + ", description="
					+ description + ", color=" + color + ", calendarCount="
					+ calendarCount + ", publishDate=" + publishDate
					+ ", isSubscripted=" + isSubscripted + ", isOwner="
					+ isOwner + ", calendarCID=" + calendarCID + ", path="
					+ path + "]";
		}

}
