package com.next.core.ftp;

/**
 * Listener of an upload's progress.
 */
public interface FtpProgressListener {

}
