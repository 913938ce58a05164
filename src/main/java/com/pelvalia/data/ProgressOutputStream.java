/*
 * Wraps an output stream and reports the running count of written bytes, against a fixed total, to
 * an optional listener after every write.
 */
package com.pelvalia.data;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Special output stream that sends progress notification of
 * the data that has been sent so far.
 * 
 */
public class ProgressOutputStream extends FilterOutputStream {
	private final ProgressListener listener;
	private long bytesWritten;
	/**
	 * totalBytes is only passed on to the listener and is never checked against bytesWritten.
	 */
	private long totalBytes;

	public ProgressOutputStream(final OutputStream out, final ProgressListener listener, final long totalBytes) {
		super(out);
		this.listener = listener;
		this.bytesWritten = 0;
		this.totalBytes = totalBytes;
	}

	@Override
	public void write(int oneByte) throws IOException {
		out.write(oneByte);
		bytesWritten++;
		if(listener != null) {
			listener.onProgress(bytesWritten, totalBytes);
		}
	}
	
	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		// Sends the whole chunk in one call and reports a single progress event for it, instead of
		// the per-byte writes and per-byte events that FilterOutputStream's default would produce.
		out.write(buffer, offset, count);
		bytesWritten += count;
		if(listener != null) {
			listener.onProgress(bytesWritten, totalBytes);
		}
	}
}
