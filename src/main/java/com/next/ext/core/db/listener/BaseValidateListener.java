/*
 * Builds a map from type name to ObjectValidator bean for subclasses to consult during entity
 * events. populateMap asks the bean factory for every ObjectValidator bean and keys each one by
 * the type argument found on its class's generic interfaces. setBeanFactory must therefore run
 * before populateMap, and the factory must be a DefaultListableBeanFactory or the cast fails.
 */
package com.next.ext.core.db.listener;

import com.next.core.db.validator.ObjectValidator;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

public class BaseValidateListener implements BeanFactoryAware {

	/**
	 * A second validator for the same name replaces the first. A validator with no parameterized
	 * interface is stored under a null key.
	 */
	protected Map<String,ObjectValidator> validatorMap; 
	
	private BeanFactory beanFactory ;
	
	protected void populateMap() {
		validatorMap = new HashMap<String,ObjectValidator>();
		String[] beanNames =  ((DefaultListableBeanFactory)beanFactory).getBeanNamesForType(ObjectValidator.class);
		for (String oneBean : beanNames) {
			System.out.println("Adding Bean " + oneBean);
			
			ObjectValidator oneObjectValidatorBean = (ObjectValidator)beanFactory.getBean(oneBean);
			String className = getObjectValidatorClassType(oneObjectValidatorBean);
			System.out.println(className + " = " + oneObjectValidatorBean);
			validatorMap.put(className, oneObjectValidatorBean);
		}
	}
	
	/**
	 * Only interfaces declared directly on the object's class are inspected, not those of its
	 * superclasses, and when several are parameterized the last one wins. Example: testclass
	 * implements myInterface<Long>, so returnType is Long.
	 */
	protected static String getObjectValidatorClassType(Object oneObjectValidator) {
		Type returnType = null;
		Type[] annotations = oneObjectValidator.getClass().getGenericInterfaces();
		System.out.println("annotations=" + annotations);
		System.out.println("annotations=" + annotations.length);

		Long p = 24L;
		
		for (Type oneType: annotations) {
			System.out.println("oneType=" + oneType);
			if (oneType instanceof ParameterizedType) {
				ParameterizedType oneParameterizedType = (ParameterizedType)oneType;				
				returnType = oneParameterizedType.getActualTypeArguments()[0];
				System.out.println("    getTypeParameters=" + oneParameterizedType.getClass().getTypeParameters().length);
				System.out.println("    getActualTypeArguments=" + returnType);
				System.out.println("    equal=" + returnType.equals(p.getClass()));				
				System.out.println("    getActualTypeArguments=" + returnType.getClass().getCanonicalName());				
			}
		}
		
		if (returnType == null) return null;
		
		// Class.toString prefixes "class " or "interface " to getName, so stripping the prefix
		// gives java.lang.Long for the Long example, which matches the names that the listeners
		// look up.
		return returnType.toString().replaceAll("class |interface ", "");
	}

	
	
	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		this.beanFactory = beanFactory;	
	}
}
