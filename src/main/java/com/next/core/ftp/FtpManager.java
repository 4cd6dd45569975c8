/*
 * Contract for FTP work. A listing returns a DirContent, and files move either through streams the
 * caller passes or between named local and server paths. One upload form also takes an
 * FtpProgressListener. Every method declares a plain Exception.
 */
package com.next.core.ftp;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lists, creates and moves folders and moves files on an FTP server.
 */
public interface FtpManager {

	DirContent listDirectory(String directory) throws Exception;

	void createDirectory(String remoteDir) throws Exception;

	void moveDirectory(String sourceDir, String targetDir) throws Exception;

	void uploadFile(String serverFilePathAndName, InputStream inputStream) throws Exception;

	void uploadFile(String serverFilePathAndName, String localFilePathAndName, FtpProgressListener ftpProgressListener)
			throws Exception;

	void uploadFile(String serverFilePathAndName, String localFilePathAndName) throws Exception;

	void downloadFile(String serverFilePathAndName, OutputStream outputStream) throws Exception;

	void downloadFile(String serverFilePathAndName, String localFilePathAndName) throws Exception;
}
