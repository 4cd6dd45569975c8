/*
 * This is only a contract: subclasses write text or a stream to a path, read text back, and make,
 * rename and empty folders. Failures are declared as AppException.
 */
package com.next.core.file;

import com.next.core.exception.AppException;

import java.io.InputStream;

/**
 * Reads and writes files and folders on the local file system.
 */
public abstract class AbstractFileManager {

	public abstract void writeToFile(String fileNameAndPath, String data) throws AppException;

	public abstract void writeToFile(String fileNameAndPath, InputStream inputStream) throws AppException;

	public abstract String readFromFile(String fileNameAndPath) throws AppException;

	/**
	 * Both createNewDir forms return a String, unlike the other folder operations.
	 */
	public abstract String createNewDir(String dirName, String parentDir) throws AppException;

	public abstract String createNewDir(String dirName) throws AppException;

	public abstract void renameDir(String currentDirName, String newDirName) throws AppException;

	public abstract void deleteDirContent(String dirName) throws AppException;
}
