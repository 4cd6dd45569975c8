/*
 * Pairs a counting input stream with an FTP progress listener, both supplied through the
 * constructor, in a Runnable that can be handed to a thread.
 */
package com.next.ext.core.ftp;

import com.next.core.ftp.FtpProgressListener;

import org.apache.commons.io.input.CountingInputStream;

//TODO: implement it
public class ProgressThread implements Runnable {
	FtpProgressListener ftpProgressListener;
	CountingInputStream countingInputStream; 
	public ProgressThread(CountingInputStream countingInputStream, FtpProgressListener ftpProgressListener){
		this.ftpProgressListener = ftpProgressListener;
		this.countingInputStream = countingInputStream;
	}

	public void run() {
		
	}
}
