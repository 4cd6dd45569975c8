/*
 * Input stream wrapper that counts the bytes passing through it and prints and logs the running
 * count against an expected total size around each read. The Commons IO parent does the byte
 * counting, and the overrides add output before and after each read.
 */
package com.next.ext.core.ftp;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.input.CountingInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyCountingInputStream extends CountingInputStream {
	private Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Expected total in bytes, shown as the denominator; it stays 0 when the one-argument
	 * constructor is used.
	 */
	private long fileSize;

	public MyCountingInputStream(InputStream in) {
		super(in);
	}

	public MyCountingInputStream(InputStream in, long fileSize) {
		super(in);
		this.fileSize = fileSize;
		System.out.println("Inpustream of size=" + fileSize);
	}

	@Override
	protected void afterRead(int n) {
		// The parent adds n to the count here, so it runs first so that the printed total includes
		// the bytes just read.
		super.afterRead(n);
		System.out.println("Uploaded " + getCount() + "/" + fileSize);
		logger.debug("Uploaded " + getCount() + "/" + fileSize);
	}

	@Override
	protected void beforeRead(int n) {
		try {
			super.beforeRead(n);
		} catch( IOException e ) {
			e.printStackTrace();
		}
		System.out.println("Uploading " + getCount() + "/" + fileSize);
		logger.debug("Uploading " + getCount() + "/" + fileSize);
	}

	@Override
	public int read() throws IOException {
		System.out.println("Reading without param read()");
		logger.debug("Uploading " + getCount() + "/" + fileSize);
		return super.read();
	}

	@Override
	public int read(byte[] bts) throws IOException {
		System.out.println("Reading with param read(byte[] bts)");
		logger.debug("Reading with param read(byte[] bts)");
		return super.read(bts);
	}

	@Override
	public int read(byte[] bts, int off, int len) throws IOException {
		System.out.println("Reading with param read(byte[] bts, int off, int len)");
		logger.debug("Reading with param read(byte[] bts, int off, int len)");
		return super.read(bts, off, len);
	}

}
