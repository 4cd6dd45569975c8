/*
 * Plain and HTTPS reads return page text and may throw AppException. The URL-cutting methods
 * declare no checked exception.
 */
package com.next.core.url;

import com.next.core.exception.AppException;

/**
 * Reads web pages and cuts URLs.
 */
public interface UrlManager {

	String getUrlContent(String urlPath) throws AppException;

	String getHttpsUrlContent(String urlPath) throws AppException;

	String getWebSIteAddress(String fullUrl);

	String getDomain(String fullUrl);
}
