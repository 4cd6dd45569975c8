package com.next.core.reflection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class ReflectionUtil {

	/**
	 * The classes directly in a package, from every folder and jar of the class path that holds
	 * it.
	 */
	public static Class[] getClasses(String packageName) throws IOException, ClassNotFoundException {
		Resource[] resources = new PathMatchingResourcePatternResolver()
				.getResources("classpath*:" + packageName.replace('.', '/') + "/*.class");
		List<Class> classes = new ArrayList<Class>();
		for (Resource oneResource : resources) {
			String fileName = oneResource.getFilename();
			classes.add(Class.forName(packageName + "." + fileName.substring(0, fileName.length() - ".class".length())));
		}
		return classes.toArray(new Class[classes.size()]);
	}

	/**
	 * The value of a bean property, read through its getter.
	 */
	public static Object getPropertyValue(Object object, String propertyName) {
		return new BeanWrapperImpl(object).getPropertyValue(propertyName);
	}
}
