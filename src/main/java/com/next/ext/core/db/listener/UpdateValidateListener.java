/*
 * Validates entities before they are updated, by the same path as the insert listener but calling
 * validateObjectForUpdate. initialize loads the inherited validator map. onPreUpdate then gathers
 * the entity's class, superclass and interface names, finds the validators registered under them
 * and runs each one in name order. Any validator exception becomes a ValidationException;
 * otherwise false is returned so the update is not vetoed.
 */
package com.next.ext.core.db.listener;

import com.next.core.db.validator.ObjectValidator;
import com.next.core.exception.ValidationException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.event.PreUpdateEvent;
import org.hibernate.event.PreUpdateEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateValidateListener extends BaseValidateListener implements PreUpdateEventListener {
	private static final long serialVersionUID = 1L;

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Call this once, after the bean factory has been injected; until then validatorMap is null
	 * and the lookups in onPreUpdate cannot run.
	 */
	public void initialize() {
		System.out.println("initialize UpdateValidateListener");
		super.populateMap();
	}
	
	public boolean onPreUpdate(PreUpdateEvent  preUpdateEvent) {
		Object obj = preUpdateEvent.getEntity();
		
		List<ObjectValidator> objectValidators = getAllObjectValidators(obj);
		
		try {
			for (ObjectValidator oneObjectValidator : objectValidators) {
				oneObjectValidator.validateObjectForUpdate(obj);
			}
		} catch (Exception ex) {
			// The first failure stops the loop, so validators later in the name order are skipped.
			throw new ValidationException(ex);
		}
		
		return false;
	}

	/**
	 * Names without a registered validator are skipped, so an entity with no matches passes
	 * unchecked.
	 */
	private List<ObjectValidator> getAllObjectValidators(Object obj) {
		Set<String> allClassInterfaceNames = getAllClassNames(obj);
		
		List<ObjectValidator> objectValidators = new ArrayList<ObjectValidator>();		
		
		for (String oneName : allClassInterfaceNames) {
			ObjectValidator oneObjectValidator = super.validatorMap.get(oneName);
			if (oneObjectValidator != null) {
				objectValidators.add(oneObjectValidator);
			}
		}		
		return objectValidators;
	}
	
	Set<String> getAllClassNames(Object obj) {
		Set<String> allClassInterfaceNames = new LinkedHashSet<String>();
		
		getClassNames(obj.getClass(), allClassInterfaceNames);
		
		return allClassInterfaceNames;
	}
	
	/**
	 * Walks the class chain up to but excluding Object, adding each class before its interfaces.
	 */
	private void getClassNames(Class oneClass, Set<String> allClassInterfaceNames) {
		if (oneClass == null || oneClass == Object.class) return;
		allClassInterfaceNames.add(oneClass.getName());
		
		Class[] allInterFaces = oneClass.getInterfaces();
		
		if (allInterFaces != null) {
			for (Class oneInterface: allInterFaces) {
				getInterfaceNames(oneInterface, allClassInterfaceNames);
			}				
		}		
		getClassNames(oneClass.getSuperclass(), allClassInterfaceNames);
	}
	
	private void getInterfaceNames(Class oneClass, Set<String> allClassInterfaceNames) {
		allClassInterfaceNames.add(oneClass.getName());	
		Class[] allInterFaces = oneClass.getInterfaces();
		if (allInterFaces != null) {
			for (Class oneInterface: allInterFaces) {
				getInterfaceNames(oneInterface, allClassInterfaceNames);
			}	
		}
	}
}
