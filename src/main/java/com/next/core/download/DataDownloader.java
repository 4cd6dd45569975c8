package com.next.core.download;

import com.next.core.exception.AppException;

/**
 * Reads an object from the XML found at a URL.
 */
public interface DataDownloader {

	<T> T downloadDataFromUrl(String url, Class<T> clazz) throws AppException;
}
