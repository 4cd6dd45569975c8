package com.next.core.ftp;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of the folders and of the files of one remote folder.
 */
public class DirContent {
	private List<String> directories = new ArrayList<String>();
	private List<String> files = new ArrayList<String>();

	public void addDirectory(String directory) {
		directories.add(directory);
	}

	public void addFile(String file) {
		files.add(file);
	}

	public List<String> getDirectories() {
		return directories;
	}

	public List<String> getFiles() {
		return files;
	}
}
