/*
 * Callback for code that needs to know when a database query has completed.
 */
package com.evledex.thinkmail.ui.contact;

public interface QueryDatabaseHandler {
	//查询完成
	  public void onQueryFinish();
}
