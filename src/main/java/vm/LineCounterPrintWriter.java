/*
 * Counts calls to the no-argument println(). PrintWriter's println(x) overloads go through it, so
 * they count too.
 */
package vm;

import java.io.OutputStream;
import java.io.PrintWriter;

public class LineCounterPrintWriter extends PrintWriter
{
	int lineCount = 0;
	public int getLineCount() {
		return lineCount;
	}
	public void println() {
		lineCount++;
		super.println();
	}

	public LineCounterPrintWriter(OutputStream out, boolean autoflush) {
		super(out, autoflush);
	}
}
