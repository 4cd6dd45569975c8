/*
 * Exercises FileManagerImpl inside a JUnit temporary folder. It covers writing text and streams,
 * reading back with normalised line endings, and creating, renaming and emptying directories.
 */
package com.next.ext.core.file;

import static org.junit.Assert.*;

import com.next.core.exception.AppException;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileManagerImplTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final FileManagerImpl files = new FileManagerImpl();

	@Test
	public void writesAndReadsFiles() throws Exception {
		String path = folder.getRoot() + "/a.txt";
		files.writeToFile(path, "one\r\ntwo");
		// A CRLF in the written text reads back as LF, and a newline follows the last line:
		// "one\r\ntwo" reads as "one\ntwo\n".
		assertEquals("one\ntwo\n", files.readFromFile(path));
		files.writeToFile(path, new ByteArrayInputStream("three".getBytes()));
		assertEquals("three\n", files.readFromFile(path));
	}

	@Test
	public void createsRenamesAndEmptiesFolders() throws Exception {
		String root = folder.getRoot().getPath();
		String x = files.createNewDir("x", root);
		assertTrue(new File(root, "x").isDirectory());
		// Creating a directory that already exists returns the same path. A path that is an
		// existing file throws an AppException instead.
		assertEquals(x, files.createNewDir(x));
		files.writeToFile(root + "/file", "f");
		assertThrows(AppException.class, () -> files.createNewDir(root + "/file"));

		files.createNewDir(x + "/deep/er");
		files.writeToFile(x + "/top.txt", "t");
		files.writeToFile(x + "/deep/er/low.txt", "l");
		files.renameDir(x, root + "/y");
		// Emptying removes files at every depth but keeps the subdirectories. A directory that
		// does not exist is accepted without an error.
		files.deleteDirContent(root + "/y");
		assertTrue(new File(root, "y/deep/er").isDirectory());
		assertFalse(new File(root, "y/top.txt").exists());
		assertFalse(new File(root, "y/deep/er/low.txt").exists());
		files.deleteDirContent(root + "/missing");
	}
}
