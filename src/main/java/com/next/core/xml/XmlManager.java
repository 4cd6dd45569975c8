/*
 * Turns an object into an XML string, and parses XML, given as a string or a stream, into the
 * given class.
 */
package com.next.core.xml;

import com.next.core.exception.AppException;

import java.io.InputStream;

/**
 * Turns objects into XML and back.
 */
public interface XmlManager {

	String getXmlFromObject(Object passedObject) throws AppException;

	<T> T getObjectFromXml(Class<T> returnClass, String xmlData) throws AppException;

	<T> T getObjectFromXml(Class<T> returnClass, InputStream xmlDataInputStream) throws AppException;
}
