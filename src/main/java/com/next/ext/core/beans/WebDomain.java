package com.next.ext.core.beans;

import com.next.ext.core.persistance.HasId;

/**
 * All web entities bridge have to directly or indirectly implement the {@link WebDomain} 
 */
public interface WebDomain extends HasId{
	
}
