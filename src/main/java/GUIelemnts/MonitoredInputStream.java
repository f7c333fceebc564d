/*
 * Counts the bytes read through the stream and tells every listener the running total. A report
 * goes out whenever at least threshold bytes have been read since the last one, and once more when
 * a read hits end of stream; that last report has end set.
 */
package GUIelemnts;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Meldet seinen Zuhoerern, wie viel der Datei gelesen ist, jedes Mal wenn weitere threshold Bytes
 * gelesen sind, und am Ende der Datei.
 */
public class MonitoredInputStream extends FilterInputStream {

	public interface ReadListener {
		void bytesRead(String file, long count, boolean end);
	}

	private final String file;
	private final int threshold;
	private final List<ReadListener> listeners = new ArrayList<>();
	private long count = 0;
	private long lastReported = 0;

	public MonitoredInputStream(InputStream in, String file, int threshold) {
		super(in);
		this.file = file;
		this.threshold = threshold;
	}

	public void addChangeListener(ReadListener listener) {
		listeners.add(listener);
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		counted(b < 0 ? -1 : 1);
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		counted(n);
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = super.skip(n);
		// A skip counts as bytes consumed; the cast is safe because skip never returns more than
		// requested at int-sized steps from the parser.
		counted((int) skipped);
		return skipped;
	}

	private void counted(int n) {
		if (n > 0) {
			count += n;
		}
		// A negative n means end of stream and always triggers a report. For example, with
		// threshold 8192, reads of 5000 and 4000 bytes report once, at 9000.
		if (n < 0 || count - lastReported >= threshold) {
			lastReported = count;
			for (ReadListener l : listeners) {
				l.bytesRead(file, count, n < 0);
			}
		}
	}
}
