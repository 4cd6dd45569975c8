/*
 * Local file-system helper that writes text or a byte stream to a path, reads a text file back as
 * one string, and creates, renames or empties directories. Each method opens and releases its own
 * streams within the call. Stream failures become AppException, while directory calls check the
 * boolean results of java.io.File.
 */
package com.next.ext.core.file;

import com.next.core.exception.AppException;
import com.next.core.file.AbstractFileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileManagerImpl extends AbstractFileManager {
	Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public void writeToFile(String fileNameAndPath, String data) throws AppException {
		FileWriter fw = null;
		try {
			logger.info("Writing to file " + fileNameAndPath);
			File file = new File(fileNameAndPath);
			// createNewFile only makes an empty file when none exists; the FileWriter below
			// truncates any existing content anyway and writes with the platform default charset.
			file.createNewFile();
			fw = new FileWriter(file);
			fw.write(data);
		} catch( Exception ex ) {
			throw new AppException(ex);
		} finally {
			try {
				if( fw != null ) {
					fw.close();
				}
			} catch( IOException ex ) {
				throw new AppException("Exception occured while closing file connection");
			}
		}
	}

	@Override
	public void writeToFile(String fileNameAndPath, InputStream inputStream) throws AppException {
		// the file is closed when the copy fails as well
		try (FileOutputStream fileOutputStream = new FileOutputStream(fileNameAndPath)) {
			byte[] buffer = new byte[4096];
			int bytesRead = 0;
			// Copies in 4096-byte chunks until read returns -1, writing only the bytesRead count
			// of each chunk.
			while (( bytesRead = inputStream.read(buffer) ) != -1) {
				fileOutputStream.write(buffer, 0, bytesRead);
			}
			// The caller's stream is closed here only after a full copy; when the copy fails it is
			// left open for the caller.
			inputStream.close();
			fileOutputStream.close();
		} catch( Exception e ) {
			throw new AppException(e);
		}

	}

	@Override
	public String readFromFile(String fileNameAndPath) throws AppException {
		BufferedReader reader = null;
		StringBuffer contents = new StringBuffer();
		try {
			File file = new File(fileNameAndPath);
			reader = new BufferedReader(new FileReader(file));
			String aLine;
			while (( aLine = reader.readLine() ) != null) {
				contents.append(aLine);
				// readLine strips line terminators, so each line gets "\n" back: "a\r\nb" yields
				// "a\nb\n", and an empty file yields an empty string.
				contents.append("\n");
			}
		} catch( Exception ex ) {
			throw new AppException(ex);
		} finally {
			try {
				if( reader != null ) {
					reader.close();
				}
			} catch( IOException ex ) {
				throw new AppException("Exception occured while closing file connection");
			}
		}
		return contents.toString();
	}

	/**
	 * @param dirName Name of the dir
	 * @return Full path of the new dir
	 * @throws AppException
	 */
	@Override
	public String createNewDir(String dirName, String parentDir) throws AppException {
		// Uses the platform's separator: parentDir "/data" and dirName "x" give "/data/x".
		String fullDirName = parentDir + File.separator + dirName;
		return createNewDir(fullDirName);
	}

	/**
	 * @param dirName Name of the dir
	 * @return Full path of the new dir
	 * @throws AppException
	 */
	@Override
	public String createNewDir(String dirName) throws AppException {
		File sourceFile = new File(dirName);
		// An existing directory is accepted as is; mkdirs also creates missing parents and returns
		// false when the path is a plain file or cannot be made.
		if( !sourceFile.isDirectory() ) {
			boolean created = sourceFile.mkdirs();
			if( !created ) {
				throw new AppException("Unable to create Dir " + dirName);
			}
		}
		return dirName;
	}

	@Override
	public void renameDir(String currentDirName, String newDirName) throws AppException {
		File sourceFile = new File(currentDirName);
		File targetDir = new File(newDirName);
		// When the source is not an existing directory nothing happens and no exception is raised.
		if( sourceFile.isDirectory() ) {
			boolean renamed = sourceFile.renameTo(targetDir);
			if( !renamed ) {
				throw new AppException("Unable to rename Dir " + currentDirName + " to " + newDirName);
			}
		}
	}

	@Override
	public void deleteDirContent(String dirName) throws AppException {
		File sourceFile = new File(dirName);
		if( !sourceFile.exists() ) {
			return;
		}
		// Recurses into subdirectories and deletes only non-directory entries, so the tree itself
		// remains: for d holding a/f.txt and g.txt, both files go while d and d/a stay.
		if( sourceFile.isDirectory() ) {
			String[] content = sourceFile.list();
			for( int i = 0; i < content.length; i++ ) {
				if( !".".equals(content[i]) && !"..".equals(content[i]) ) {
					deleteDirContent(dirName + "/" + content[i]);
				}
			}
		} else {
			// The result of delete is ignored, so a file that cannot be removed is skipped without
			// notice.
			sourceFile.delete();
		}
	}
}
