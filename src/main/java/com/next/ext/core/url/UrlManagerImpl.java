package com.next.ext.core.url;

import com.next.core.exception.AppException;
import com.next.core.exception.InternalAppException;
import com.next.core.url.UrlManager;

import java.io.IOException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the implementation of the UrlManager.
 * 
 */
public class UrlManagerImpl implements UrlManager {
	private Logger logger = LoggerFactory.getLogger(getClass());

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.next.core.url.UrlManager#getUrlContent(java.lang.String)
	 */
	@Override
	public String getUrlContent(String urlPath) throws AppException {
		HttpClient client = new DefaultHttpClient();

		// Create a response handler
		try {
			HttpGet httpget = new HttpGet(urlPath);

			logger.info("executing request {}", httpget.getURI());

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			String responseBody = client.execute(httpget, responseHandler);
			logger.debug(responseBody);
			return responseBody;

		} catch (ClientProtocolException e) {
			throw new InternalAppException(e);
		} catch (IOException e) {
			throw new InternalAppException(e);
		} finally {

			// When HttpClient instance is no longer needed,
			// shut down the connection manager to ensure
			// immediate deallocation of all system resources
			client.getConnectionManager().shutdown();
		}
	}

	public String getWebSIteAddress(String fullUrl) {
//		parsing to rip out all content from within the first / to the end.
//		skip the scheme and ://, https:// being 8 characters long
		int fromIndex = 8;
		int endIndex = fullUrl.indexOf("/", fromIndex);
		if (endIndex < 0) {
			return fullUrl;
		}
//	returns just the websiteaddress / base url
		return fullUrl.substring(0, endIndex);
	}

	// will work without protocol, and without http extension
	public String getDomain(String fullUrl) {
//		parsing to rip  the text in between the dots.
		int fromIndex = fullUrl.indexOf(".") + 1;
		
		int endIndex = fullUrl.indexOf(".", fromIndex);
		if (endIndex < 0) {
			return fullUrl;
		}
//		returns the domain
		return fullUrl.substring(fromIndex, endIndex);
	}

	public String getHttpsUrlContent(String urlPath) throws AppException {
		HttpClient httpsClient = getHttpsClient();

		// Create a response handler
		try {
			HttpGet httpget = new HttpGet(urlPath);

			logger.debug("executing https request {}", httpget.getURI());

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			String responseBody = httpsClient.execute(httpget, responseHandler);
			logger.debug(responseBody);
			return responseBody;

		} catch (ClientProtocolException e) {
			throw new InternalAppException(e);
		} catch (IOException e) {
			throw new InternalAppException(e);
		} finally {

			// When HttpClient instance is no longer needed,
			// shut down the connection manager to ensure
			// immediate deallocation of all system resources
			httpsClient.getConnectionManager().shutdown();
		}
	}

	public HttpClient getHttpsClient() {
		HttpClient base = new DefaultHttpClient();
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			// server certificates are checked against the JVM's trust store
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			ctx.init(null, tmf.getTrustManagers(), null);
			SSLSocketFactory ssf = new SSLSocketFactory(ctx);
			ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			ClientConnectionManager ccm = base.getConnectionManager();
			SchemeRegistry sr = ccm.getSchemeRegistry();
			sr.register(new Scheme("https", ssf, 443));
			return new DefaultHttpClient(ccm, base.getParams());
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
