/*
 * Converts between web beans and database beans by copying same-named bean properties with
 * Spring's BeanUtils, leaving subclasses to supply fresh instances, the result list and the names
 * skipped on update. Each single-object conversion creates a destination through a factory method
 * and then delegates to the two-argument copy. List conversion repeats that per element, so null
 * entries come back as null.
 */
package com.next.ext.core.beans;

import com.next.ext.core.persistance.HasId;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;

public abstract class AbstractBeanHelper <WsBean extends WebDomain, DatabaseBean extends HasId> implements BeanHelper<WsBean, DatabaseBean>{
	
	 protected Logger logger = Logger.getLogger ( getClass() );
	 
	 /**
	  * Always returns true; a copy failure surfaces as the exception BeanUtils throws, not as
	  * false.
	  */
	 protected boolean copyProperties(Object source,Object destination){
		 BeanUtils.copyProperties(source, destination);
		 return true;		 
	 }
	 
	 protected boolean copyProperties(Object source,Object destination,String[] ignoredFields){
		 BeanUtils.copyProperties(source, destination,ignoredFields);
		 return true;		 
	 }
	 
	 /**
	  * Names handed to BeanUtils as properties to leave untouched on the database bean in
	  * copyValuesForDbUpdate.
	  */
	 public abstract String[] getIgnoredProperties();
	 
	 public abstract DatabaseBean createDbBean();
	 
	 public abstract WsBean createWsBean();
	 
	 public abstract List<WsBean> createWsBeanList();

		@Override
		public WsBean copyValues(DatabaseBean source,
				WsBean destination) {
			copyProperties(source, destination);
			return destination;
		}

		@Override
		public DatabaseBean copyValues(WsBean source,
				DatabaseBean destination) {
			copyProperties(source, destination);
			return destination;
		}

		@Override
		public DatabaseBean copyValuesForDbUpdate(WsBean source,
				DatabaseBean destination) {
			// Unlike copyValues(WsBean, DatabaseBean), properties named here keep their current
			// values on the destination.
			String[] ignoreProperties = getIgnoredProperties();
			copyProperties(source, destination, ignoreProperties);
			return destination;
		}
		
		@Override
		public WsBean copyValues(DatabaseBean source){
			// A null source yields null without calling the factory method.
			if(source==null)return null;
			WsBean destination = createWsBean();
			return copyValues(source,destination);
		}
		
		@Override
		public DatabaseBean copyValues(WsBean source){
			if(source==null)return null;
			DatabaseBean destination = createDbBean();
			return copyValues(source,destination);
		}
		
		@Override
		
		public List<WsBean> getValues(List<DatabaseBean> source){
			List<WsBean> returnList = createWsBeanList();
			// A null or empty source returns the factory-made list with nothing added.
			if(source!=null && source.size()>0){
				
				for (DatabaseBean oneDatabaseBean : source) {
					returnList.add(copyValues(oneDatabaseBean));
				}
				
				return returnList;
			}
			
			return returnList;
		}


}
