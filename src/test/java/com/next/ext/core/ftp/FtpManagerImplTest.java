/*
 * Starts an embedded Apache FtpServer for each test, on a free local port, with one writable user
 * whose home is a temporary folder. It then drives FtpManagerImpl through creating a directory,
 * three upload forms, listing, moving, two download forms and the failing cases. startServer and
 * stopServer bracket every test, so manager always builds its clients against the current port.
 */
package com.next.ext.core.ftp;

import static org.junit.Assert.*;

import com.next.core.ftp.FtpProgressListener;
import com.next.ext.test.TestDb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs against Apache FtpServer on 127.0.0.1, whose user may write in a temporary folder. */
public class FtpManagerImplTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private FtpServer server;
	private int port;

	@Before
	public void startServer() throws Exception {
		// Binding port 0 lets the OS choose a free port. The socket is closed at once so the FTP
		// listener can bind that port itself.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		listenerFactory.setPort(port);
		serverFactory.addListener("default", listenerFactory.createListener());
		BaseUser user = new BaseUser();
		user.setName("tester");
		user.setPassword("secret");
		user.setHomeDirectory(folder.newFolder("home").getPath());
		// WritePermission lets the user create, upload and rename under its home folder.
		user.setAuthorities(Arrays.<Authority> asList(new WritePermission()));
		serverFactory.getUserManager().save(user);
		server = serverFactory.createServer();
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Builds a fresh client for the running server. The password decides whether login succeeds.
	 */
	private FtpManagerImpl manager(String password) {
		FtpManagerImpl ftp = new FtpManagerImpl();
		ftp.setHost("127.0.0.1");
		ftp.setPort(port);
		ftp.setUser("tester");
		ftp.setPassword(password);
		return ftp;
	}

	/**
	 * Resolves a /proc/self/fd entry to the path it points at. It returns null when the entry
	 * cannot be read, so the stream in the check below never throws.
	 */
	private static Path link(Path fd) {
		try {
			return Files.readSymbolicLink(fd);
		} catch (IOException e) {
			return null;
		}
	}

	@Test(timeout = 60000)
	public void uploadsListsMovesAndDownloads() throws Exception {
		FtpManagerImpl ftp = manager("secret");
		File local = folder.newFile("local.txt");
		Files.writeString(local.toPath(), "local");
		ftp.createDirectory("/dir");
		ftp.uploadFile("/dir/a.txt", new ByteArrayInputStream("stream".getBytes()));
		ftp.uploadFile("/dir/b.txt", local.getPath());
		// An empty anonymous listener is enough. The test expects default progress lines on
		// standard output, from "Uploading 0/5" to "Uploaded 5/5" for the five bytes of "local".
		String printed = TestDb.printedBy(() -> ftp.uploadFile("/dir/c.txt", local.getPath(), new FtpProgressListener() {
		}));
		assertTrue(printed.contains("Uploading 0/5"));
		assertTrue(printed.contains("Uploaded 5/5"));
		// Scans this process's open descriptors (a Linux /proc view) to make sure no handle on the
		// uploaded local file is still open.
		assertFalse("the local file is closed", Files.list(Paths.get("/proc/self/fd")).anyMatch(fd -> local.toPath().equals(link(fd))));

		// After the move, the root lists only "moved". Its files are sorted before comparing
		// because listing order is not relied on.
		ftp.moveDirectory("/dir", "/moved");
		assertEquals(Arrays.asList("moved"), ftp.listDirectory("/").getDirectories());
		assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), ftp.listDirectory("/moved").getFiles().stream().sorted().toList());
		ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
		ftp.downloadFile("/moved/a.txt", downloaded);
		assertEquals("stream", downloaded.toString());
		ftp.downloadFile("/moved/c.txt", folder.getRoot() + "/c.txt");
		assertEquals("local", Files.readString(new File(folder.getRoot(), "c.txt").toPath()));

		// The failing cases are: creating a directory that exists, moving one that is gone,
		// uploading into a missing directory, downloading a missing file, and logging in with a
		// wrong password, whose message names the host and user.
		assertThrows(Exception.class, () -> ftp.createDirectory("/moved"));
		assertThrows(Exception.class, () -> ftp.moveDirectory("/dir", "/again"));
		assertThrows(Exception.class, () -> ftp.uploadFile("/none/d.txt", new ByteArrayInputStream("d".getBytes())));
		assertThrows(Exception.class, () -> ftp.downloadFile("/moved/none.txt", new ByteArrayOutputStream()));
		assertEquals("Unable to login to FTP server 127.0.0.1 as tester",
				assertThrows(Exception.class, () -> manager("wrong").listDirectory("/")).getMessage());
	}
}
