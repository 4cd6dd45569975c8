/*
 * Validates entities before they are inserted. initialize fills the inherited validator map.
 * onPreInsert then collects the entity's class, superclass and interface names, looks each one up
 * in that map and calls validateObjectForCreate on every match in name order. An exception from
 * any validator is rethrown as ValidationException. main prints how a generic interface argument
 * is read from a small test class.
 */
package com.next.ext.core.db.listener;

import com.next.core.db.validator.ObjectValidator;
import com.next.core.exception.ValidationException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.event.PreInsertEvent;
import org.hibernate.event.PreInsertEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InsertValidateListener extends BaseValidateListener implements PreInsertEventListener
{
	private static final long serialVersionUID = 1L;
	
	private Logger logger = LoggerFactory.getLogger(getClass());

	public void initialize() {
		System.out.println("initialize InsertValidateListener");
		super.populateMap();
	}
	
	public boolean onPreInsert(PreInsertEvent preInsertEvent) {
		Object obj = preInsertEvent.getEntity();
		
		System.out.println("Get Object Validators");
		
		List<ObjectValidator> objectValidators = getAllObjectValidators(obj);
		
		System.out.println("Total Validators : " + objectValidators.size());
		
		try {
			for (ObjectValidator oneObjectValidator : objectValidators) {
				System.out.println("Calling ObjectValidator");
				oneObjectValidator.validateObjectForCreate(obj);
			}
		} catch (Exception ex) {
			// The first failing validator ends the loop, so later validators do not run; checked
			// exceptions leave as this exception type.
			throw new ValidationException(ex);
		}
		
		// False tells Hibernate not to veto the insert.
		return false;
	}
	
	private List<ObjectValidator> getAllObjectValidators(Object obj) {
		Set<String> allClassInterfaceNames = getAllClassNames(obj);
		System.out.println("allClassInterfaceNames=" + allClassInterfaceNames);
		
		List<ObjectValidator> objectValidators = new ArrayList<ObjectValidator>();		
		
		for (String oneName : allClassInterfaceNames) {
			System.out.println("getting Object Validator for =" + oneName);
			ObjectValidator oneObjectValidator = super.validatorMap.get(oneName);
			if (oneObjectValidator != null) {
				System.out.println("Found ObjectValidator : " + oneObjectValidator.getClass().getName());
				objectValidators.add(oneObjectValidator);
			}
		}		
		return objectValidators;
	}
	
	/**
	 * LinkedHashSet keeps the order of discovery and drops names reached twice, such as an
	 * interface implemented by both a class and its superclass, so no name is looked up twice.
	 */
	Set<String> getAllClassNames(Object obj) {
		Set<String> allClassInterfaceNames = new LinkedHashSet<String>();
		
		getClassNames(obj.getClass(), allClassInterfaceNames);
		
		return allClassInterfaceNames;
	}
	
	/**
	 * Adds the class, then its interfaces depth-first, then repeats for each superclass, stopping
	 * before Object; a validator keyed on java.lang.Object is never matched. Example: for C
	 * extends B implements I, with B implements J, the order is C, I, B, J.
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

	/**
	 * Interfaces have no superclass chain to follow, so only their super-interfaces are visited.
	 */
	private void getInterfaceNames(Class oneClass, Set<String> allClassInterfaceNames) {
		allClassInterfaceNames.add(oneClass.getName());	
		Class[] allInterFaces = oneClass.getInterfaces();
		if (allInterFaces != null) {
			for (Class oneInterface: allInterFaces) {
				getInterfaceNames(oneInterface, allClassInterfaceNames);
			}	
		}
	}
	
	public interface myInterface<T> {
		
	}
	
	public static class testclass implements myInterface<Long> {
	}
	
	/**
	 * Prints reflection details for testclass and finally the key that getObjectValidatorClassType
	 * derives for it.
	 */
	public static void main(String[] args) {
		testclass abc = new testclass();
		
		abc.getClass().getGenericSuperclass();
		System.out.println("getTypeParameters=" + abc.getClass().getTypeParameters());
		
		Class[] allInterfaces = abc.getClass().getInterfaces();
		
		for(Class oneInterface:allInterfaces) {
			System.out.println("oneInterface " + oneInterface);
			System.out.println("oneInterface getTypeParameters=" + oneInterface.getClass().getTypeParameters()[0]);
		}
		
		System.out.println(getObjectValidatorClassType(abc));
		
	}
}
