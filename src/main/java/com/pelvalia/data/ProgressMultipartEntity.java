package com.pelvalia.data;

import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multi-part message entity with progress update.
 * 
 */
public class ProgressMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	/**
	 * Creates a new empty multipart entity.
	 * @param listener Listener notified of progress update.
	 */
	public ProgressMultipartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) {
		try {
			// The total is getContentLength(), which may be -1 when the length is not known.
			super.writeTo(new ProgressOutputStream(outstream, this.listener, getContentLength()));
		} catch (Throwable thrown) {
			// writeTo declares no exceptions, so checked IOExceptions are rethrown unchecked
			// instead of being wrapped.
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows the checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
