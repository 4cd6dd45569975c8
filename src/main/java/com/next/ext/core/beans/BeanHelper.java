/*
 * Contract for two-way property copying between a web bean and a database entity. Overloads are
 * chosen by the argument's static type, and getValues converts only from database to web.
 */
package com.next.ext.core.beans;

import com.next.ext.core.persistance.HasId;

import java.util.List;

public interface BeanHelper <WsBean extends WebDomain, DatabaseBean extends HasId>{
	
	
	public WsBean copyValues(DatabaseBean source, WsBean destination);
	
	public DatabaseBean copyValuesForDbUpdate(WsBean source, DatabaseBean destination);
	
	public DatabaseBean copyValues(WsBean source, DatabaseBean destination);
	
	public DatabaseBean copyValues(WsBean source);
	
	public WsBean copyValues(DatabaseBean source);
		
	public List<WsBean> getValues(List<DatabaseBean> source);	

}
