/*
 * Serves two fixed paths from one handler over the JDK's HTTP server and over an HTTPS server
 * whose key is generated with keytool when the class starts. The tests then check UrlManagerImpl
 * fetches over both servers, JaxbXmlManager conversions in both directions, and
 * DataDownloaderImpl, which chains the two managers. Servers and key store are shared by every
 * test and stopped in stopServers. The HTTPS test changes JVM-wide trust-store properties and
 * clears them again in a finally block.
 */
package com.next.ext.core.url;

import static org.junit.Assert.*;

import com.next.core.exception.InternalAppException;
import com.next.ext.download.DataDownloaderImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.bind.annotation.XmlRootElement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/** Runs against the JDK's HTTP server and an HTTPS server with a self-signed certificate, on 127.0.0.1. */
public class UrlXmlDownloadTest {
	/**
	 * A JAXB root element with public fields, the target of the XML tests. Its element name comes
	 * from the class name, lower-cased to "book".
	 */
	@XmlRootElement
	public static class Book {
		public String title;
		public int pages;
	}

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	private static final String BOOK_XML = "<book><title>Tom's</title><pages>12</pages></book>";
	/**
	 * Maps a request path to its body. Any other path gets a 404.
	 */
	private static final Map<String, String> PAGES = Map.of("/page", "hello page", "/book.xml", BOOK_XML);
	private static HttpServer http;
	private static HttpsServer https;
	private static File keyStoreFile;
	private final UrlManagerImpl urlManager = new UrlManagerImpl();
	private final JaxbXmlManager xmlManager = new JaxbXmlManager();

	@BeforeClass
	public static void startServers() throws Exception {
		HttpHandler handler = exchange -> {
			String body = PAGES.get(exchange.getRequestURI().getPath());
			// A length of -1 sends no body. Otherwise the length is the string's character count,
			// which matches the byte count for these ASCII bodies.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length());
			if (body != null) {
				exchange.getResponseBody().write(body.getBytes());
			}
			exchange.close();
		};
		// Port 0 takes a free port. The tests read it back through getAddress.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", handler);
		http.start();

		keyStoreFile = new File(folder.getRoot(), "server.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
				"-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(), "-storepass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new FileInputStream(keyStoreFile), "changeit".toCharArray());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		// Only a key manager is supplied, so the server presents the generated certificate, and
		// default trust settings apply otherwise.
		ssl.init(keyManagers.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", handler);
		https.start();
	}

	@AfterClass
	public static void stopServers() {
		http.stop(0);
		https.stop(0);
	}

	private static String url(String scheme, int port, String path) {
		return scheme + "://127.0.0.1:" + port + path;
	}

	@Test
	public void readsPagesOverHttpAndHttps() throws Exception {
		assertEquals("hello page", urlManager.getUrlContent(url("http", http.getAddress().getPort(), "/page")));
		// A 404 is reported as an InternalAppException. So is an https URL passed to the plain
		// getUrlContent.
		assertThrows(InternalAppException.class, () -> urlManager.getUrlContent(url("http", http.getAddress().getPort(), "/missing")));
		String secure = url("https", https.getAddress().getPort(), "/page");
		assertThrows(InternalAppException.class, () -> urlManager.getUrlContent(secure));
		// Until the trust store is set, the self-signed certificate is rejected.
		assertThrows("untrusted certificate", InternalAppException.class, () -> urlManager.getHttpsUrlContent(secure));
		// Pointing the default trust store at the generated key store is expected to make its
		// certificate trusted. Both properties are cleared afterwards so that later tests see the
		// default trust again.
		System.setProperty("javax.net.ssl.trustStore", keyStoreFile.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		try {
			assertEquals("hello page", urlManager.getHttpsUrlContent(secure));
		} finally {
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
		}
	}

	@Test
	public void cutsUrls() {
		// getWebSIteAddress keeps the scheme and host and drops the path. getDomain returns the
		// label between the first and second dots of the host.
		assertEquals("https://www.example.com", urlManager.getWebSIteAddress("https://www.example.com/a/b"));
		assertEquals("example", urlManager.getDomain("http://www.example.com/a"));
	}

	@Test
	public void convertsObjectsToXmlAndBack() throws Exception {
		// Parses, writes back and parses again, and the title with its apostrophe survives the
		// round trip.
		Book book = xmlManager.getObjectFromXml(Book.class, xmlManager.getXmlFromObject(xmlManager.getObjectFromXml(Book.class, BOOK_XML)));
		assertEquals("Tom's", book.title);
		// A plain Object is not a JAXB root type, so marshalling fails.
		assertThrows(InternalAppException.class, () -> xmlManager.getXmlFromObject(new Object()));
		assertEquals(12, xmlManager.getObjectFromXml(Book.class, new ByteArrayInputStream(BOOK_XML.getBytes())).pages);
		// A document that declares a DOCTYPE with an internal entity is refused instead of being
		// expanded.
		assertThrows(InternalAppException.class, () -> xmlManager.getObjectFromXml(Book.class,
				"<?xml version=\"1.0\"?><!DOCTYPE book [<!ENTITY t \"boom\">]><book><title>&t;</title></book>"));
	}

	@Test
	public void downloadsAnObjectFromXmlAtAUrl() throws Exception {
		DataDownloaderImpl downloader = new DataDownloaderImpl();
		downloader.setUrlManager(urlManager);
		downloader.setXmlManager(xmlManager);
		// Fetches the XML over HTTP and unmarshals it into the class it is given.
		assertEquals("Tom's", downloader.downloadDataFromUrl(url("http", http.getAddress().getPort(), "/book.xml"), Book.class).title);
	}
}
