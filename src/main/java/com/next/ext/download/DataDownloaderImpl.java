/*
 * Fetches a URL's body as text through the UrlManager and maps it onto the requested class through
 * the XmlManager. Both managers are injected by setter, and Spring's required check fails the
 * container when either one is left unset.
 */
package com.next.ext.download;

import com.next.core.download.DataDownloader;
import com.next.core.exception.AppException;
import com.next.core.url.UrlManager;
import com.next.core.xml.XmlManager;

import org.springframework.beans.factory.annotation.Required;

public class DataDownloaderImpl implements DataDownloader {

    protected XmlManager xmlManager;
    protected UrlManager urlManager;

    @Required
    public void setXmlManager(XmlManager xmlManager) {
        this.xmlManager = xmlManager;
    }

    @Required
    public void setUrlManager(UrlManager urlManager) {
        this.urlManager = urlManager;
    }

    public <T> T downloadDataFromUrl(String url, Class<T> clazz)
            throws AppException {
        String xmlData = urlManager.getUrlContent(url);
        return xmlManager.getObjectFromXml(clazz, xmlData);
    }

}
