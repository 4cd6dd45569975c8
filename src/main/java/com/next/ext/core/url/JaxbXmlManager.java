/*
 * Converts objects to and from XML with JAXB, creating a new JAXBContext for the target class on
 * every call. Marshalling writes indented UTF-8 into a memory buffer, which is then decoded as
 * UTF-8. The string overload of unmarshalling encodes the text as UTF-8 bytes and hands it to the
 * stream overload. JAXB and StAX failures are rethrown as InternalAppException.
 */
package com.next.ext.core.url;

import com.next.core.exception.AppException;
import com.next.core.exception.InternalAppException;
import com.next.core.xml.XmlManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * This is the implementation of the XmlManager.
 * 
 */
public class JaxbXmlManager implements XmlManager {

	public String getXmlFromObject(Object passedObject) throws AppException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		String returnXml = null;

		try {
			// The context comes from the runtime class, so a null object throws
			// NullPointerException here, which is not wrapped.
			JAXBContext jc = JAXBContext.newInstance(passedObject.getClass());
			Marshaller marshaller = jc.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,
					Boolean.TRUE);
			marshaller.marshal(passedObject, bout);
			// Decoding with the same charset set on the marshaller keeps non-ASCII characters
			// intact.
			returnXml = bout.toString(StandardCharsets.UTF_8);
		} catch (JAXBException ex) {
			throw new InternalAppException(ex);
		}

		return returnXml;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.next.core.xml.XmlManager#getObjectFromXml(java.lang.Class,
	 * java.lang.String)
	 */
	@Override
	public <T> T getObjectFromXml(Class<T> returnClass, String xmlData)
			throws AppException {
		ByteArrayInputStream xmlDataInputStream = new ByteArrayInputStream(
				xmlData.getBytes(StandardCharsets.UTF_8));
		return getObjectFromXml(returnClass, xmlDataInputStream);

	}

	public <T> T getObjectFromXml(Class<T> returnClass,
			InputStream xmlDataInputStream) throws AppException {
		try {
			JAXBContext jc = JAXBContext.newInstance(returnClass);
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			// parse without DTDs or external entities
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			// Both properties are set before the reader is created, because the factory applies
			// them only to readers it makes afterwards.
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			inputFactory.setProperty(
					XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES,
					Boolean.FALSE);
			XMLStreamReader xmlReader = inputFactory
					.createXMLStreamReader(xmlDataInputStream);
			// The cast is unchecked, so a result of another type fails with ClassCastException at
			// the caller's assignment, not here.
			return (T) unmarshaller.unmarshal(xmlReader);
		} catch (JAXBException ex) {
			throw new InternalAppException(ex);
		} catch (XMLStreamException ex) {
			throw new InternalAppException(ex);
		}
	}

}
