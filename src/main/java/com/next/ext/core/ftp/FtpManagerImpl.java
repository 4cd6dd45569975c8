/*
 * FTP client wrapper, built on Apache Commons Net, that lists, creates and renames remote
 * directories and uploads or downloads files. Every operation first calls getFtpClient, which
 * reuses the one held FTPClient while it is still connected. Otherwise it connects, checks the
 * reply code, logs in and switches to binary passive transfers. Host, user, password, port and
 * timeout come from the setters and must be set before the first operation. Failures are raised as
 * plain Exceptions carrying the server's reply text, and local streams opened here are closed in
 * finally blocks.
 */
package com.next.ext.core.ftp;

import com.next.core.ftp.DirContent;
import com.next.core.ftp.FtpManager;
import com.next.core.ftp.FtpProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.apache.commons.io.input.CountingInputStream;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpManagerImpl implements FtpManager, Serializable {
	private static final long serialVersionUID = -1L;
	private Logger logger = LoggerFactory.getLogger(getClass());
	private String host;
	private String user;
	private String password;
	/**
	 * Default FTP control port; connectTimeout is in milliseconds and is applied to each newly
	 * created FTPClient.
	 */
	private int port = 21;
	private int connectTimeout = 60000;

	/**
	 * Standalone entry point that takes the host from the ftp.host system property, sets a zero
	 * connect timeout, which sockets treat as no limit, and lists one remote directory.
	 */
	public static void main(String args[]) throws Exception {
		FtpManagerImpl ftpManagaerImpl = new FtpManagerImpl();
		ftpManagaerImpl.setHost(System.getProperty("ftp.host", "203.0.113.10"));
		ftpManagaerImpl.setConnectTimeout(0);
		ftpManagaerImpl.setPassword("<password>");
		ftpManagaerImpl.setPort(21);
		ftpManagaerImpl.setUser("ftpuser");
		ftpManagaerImpl.listDirectory("/download/audio/all/01_PADMAWAT_1");

	}

	/**
	 * Transient, so it is null after deserialization; getFtpClient checks for null and connected
	 * state before reuse, and creates a fresh client otherwise.
	 */
	transient FTPClient ftpClient = new FTPClient();

	private FTPClient getFtpClient() throws Exception {
		if( ftpClient != null && ftpClient.isConnected() ) {
			logger.debug("FTPClient already connected resuing it " + host);
			return ftpClient;
		}
		logger.debug("FTPClient not connected, cretaing new client " + host);
		ftpClient = new FTPClient();
		ftpClient.setConnectTimeout(connectTimeout);
		logger.debug("Connecting to host " + host);
		ftpClient.connect(host, port);

		int reply = ftpClient.getReplyCode();
		logger.debug("Connected to host, Reply code = {}", reply);
		// Any reply outside the 2xx range means the server refused the session, so the socket is
		// closed before failing.
		if( !FTPReply.isPositiveCompletion(reply) ) {
			logger.debug("Disconnecting");
			ftpClient.disconnect();
			throw new Exception("Unable to connect to FTP server " + host + ", reply code is " + reply);
		}
		logger.debug("Connected Successfully");
		boolean loggedIn = ftpClient.login(user, password);
		if( !loggedIn ) {
			logger.debug("Unable o login to ftp Server using " + user);
			// Logging out and disconnecting keeps a failed login from leaving the held client
			// connected, which would make the next call reuse an unauthenticated session.
			ftpClient.logout();
			ftpClient.disconnect();
			throw new Exception("Unable to login to FTP server " + host + " as " + user);
		}
		// Binary type stops line endings in transferred bytes from being translated; passive mode
		// has the client open each data connection to the server.
		ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
		ftpClient.enterLocalPassiveMode();
		return ftpClient;
	}

	public DirContent listDirectory(String directory) throws Exception {
		FTPClient ftpClient = getFtpClient();
		DirContent returnContent = new DirContent();
		for( FTPFile f : ftpClient.listFiles(directory) ) {
			// The listing may include the current and parent entries, which are left out of the
			// result.
			if( f.getName().equals(".") || f.getName().equals("..") ) {
				continue;
			}
			if( f.isDirectory() ) {
				System.out.println("Directory " + f.getName());
				returnContent.addDirectory(f.getName());
			} else {
				System.out.println("File " + f.getName());
				returnContent.addFile(f.getName());
			}
		}
		return returnContent;
	}

	public void createDirectory(String remoteDir) throws Exception {
		FTPClient ftpClient = getFtpClient();
		if( !ftpClient.makeDirectory(remoteDir) ) {
			throw new Exception("Unable to create directory " + remoteDir + ", reply is " + ftpClient.getReplyString());
		}
	}

	@Override
	public void moveDirectory(String sourceDir, String targetDir) throws Exception {
		FTPClient ftpClient = getFtpClient();
		if( !ftpClient.rename(sourceDir, targetDir) ) {
			throw new Exception("Unable to move " + sourceDir + " to " + targetDir + ", reply is " + ftpClient.getReplyString());
		}
	}

	public void uploadFile(String serverFilePathAndName, InputStream inputStream) throws Exception {
		FTPClient ftpClient = getFtpClient();
		// storeFile returns false rather than throwing when the server rejects the transfer, so
		// the reply string is added to the exception.
		if( !ftpClient.storeFile(serverFilePathAndName, inputStream) ) {
			throw new Exception("Unable to upload " + serverFilePathAndName + ", reply is " + ftpClient.getReplyString());
		}
	}

	public void uploadFile(String serverFilePathAndName, String localFilePathAndName,
			FtpProgressListener ftpProgressListener) throws Exception {
		logger.debug("Start Uploading local file {}  to server at {} using progress listener", localFilePathAndName,
				serverFilePathAndName);
		File file = new File(localFilePathAndName);
		long fileSize = file.length();
		logger.debug("File Size = {}", fileSize);
		listDirectory("/download/audio/new");
		FileInputStream inputStream = new FileInputStream(localFilePathAndName);
		// The wrapper counts bytes as the FTP client reads them and prints the running total
		// against the local file length.
		CountingInputStream countingInputStream = new MyCountingInputStream(inputStream, fileSize);
		try {
			uploadFile(serverFilePathAndName, countingInputStream);
		} finally {
			// Runs even when the upload throws, releasing the local file handle.
			inputStream.close();
		}
		listDirectory("/download/audio/new");
		logger.debug("Completed Uploading local file {}  to server at {}", localFilePathAndName, serverFilePathAndName);
	}

	public void uploadFile(String serverFilePathAndName, String localFilePathAndName) throws Exception {
		logger.debug("Start Uploading local file {}  to server at {}", localFilePathAndName, serverFilePathAndName);
		FileInputStream inputStream = new FileInputStream(localFilePathAndName);
		try {
			uploadFile(serverFilePathAndName, inputStream);
		} finally {
			inputStream.close();
		}
		logger.debug("Completed Uploading local file {}  to server at {}", localFilePathAndName, serverFilePathAndName);
	}

	public void downloadFile(String serverFilePathAndName, OutputStream outputStream) throws Exception {
		FTPClient ftpClient = getFtpClient();
		if( !ftpClient.retrieveFile(serverFilePathAndName, outputStream) ) {
			throw new Exception("Unable to download " + serverFilePathAndName + ", reply is " + ftpClient.getReplyString());
		}
	}

	@Override
	public void downloadFile(String serverFilePathAndName, String localFilePathAndName) throws Exception {
		logger.debug("Start downloading local file {}  to server at {}", localFilePathAndName, serverFilePathAndName);
		// FileOutputStream creates or truncates the local file before the transfer starts, so a
		// failed download leaves an empty or partial file.
		OutputStream outputStream = new FileOutputStream(localFilePathAndName);
		try {
			downloadFile(serverFilePathAndName, outputStream);
		} finally {
			outputStream.close();
		}
		logger.debug("Completed downloading local file {}  to server at {}", localFilePathAndName, serverFilePathAndName);
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

}
