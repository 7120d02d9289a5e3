/*
 * Keeps a timestamped log file in the user's home directory, dumps arrays to standard output, and
 * reports exceptions by logging them and showing a message box. init must run first, because log
 * and logln do nothing while ps is null. While logAllMessages is true, init also points System.out
 * at the same stream, so the dumpArray output ends up in the log file.
 */
package utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class Debug {

	public static void init() {
		try {
			System.out.flush();
			String home = System.getProperty("user.home");
			File file = new File(home + File.separator + "MadonnaLog.txt");
			// Append mode, so each start adds to the existing log instead of truncating it.
			FileOutputStream fdOut = new FileOutputStream(file, true);
			// Autoflush is on, so each println is flushed and the 128-byte buffer never holds back
			// a finished line.
			ps = new PrintStream(new BufferedOutputStream(fdOut, 128), true);

			if (logAllMessages) {
				System.setOut(ps);
			}
			logln("Madonna started ");
		} catch (IOException io) {
            // If the file cannot be opened, ps stays null, so the logln calls in the handler write
            // nothing, but the message box is still shown.
            handleReportableException(io, "Debug. Can not create file MadonnaLog.txt", "");
		}
	}

	public static void logln(String str) {
		String dstr = new Date().toString() + " - " + str;
		if (ps != null)
			ps.println(dstr);
	}

	/**
	 * Adds no timestamp or newline, so the text continues the current log line.
	 */
	public static void log(String str) {
		if (ps != null)
			ps.print(str);
	}

	public static void dumpArray(double[] a, String comment, boolean newlines) {
		int n = a.length;
		System.out.println("dumpArray(size == " + n + "):" + comment + " >>");
		for (int i = 0; i < n; i++)
			System.out.println(a[i]);
		System.out.println("<<");
	}

	public static void dumpArray(double[] a, String comment) {
		int n = a.length;
		System.out.println("dumpArray(size==" + n + "):" + comment + ">>");
		for (int i = 0; i < n; i++)
			System.out.print(a[i] + ", ");
		System.out.println("<<");
	}

	public static void dumpArray(String[] a, String comment) {
		int n = a.length;
		System.out.println("dumpArray(size==" + n + "):" + comment + ">>");
		for (int i = 0; i < n; i++)
			System.out.print(a[i] + ", ");
		System.out.println("<<");
	}

	/**
	 * Starts a new line after every dim values: with dim 3 and 7 values, breaks come after the 3rd
	 * and 6th, and the 7th stays on the last line before "<<". dim must be positive, because zero
	 * makes the modulo throw ArithmeticException.
	 */
	public static void dumpArraySpecial(double[] a, int dim, String comment) {
		int n = a.length;
		System.out.println("dumpArraySpecial(size==" + n + "):" + comment
				+ ">>");
		int r = 0;
		for (int i = 0; i < n; i++) {
			System.out.print(a[i] + ", ");

			r = (i + 1) % dim;
			if (r == 0) {
				System.out.println("");
			}

		}
		System.out.println("<<");
	}

	public static void dumpArray(double[][] a, String comment) {
		int alen = a.length;
		// Every row is assumed to have the length of row 0: a shorter row throws, and an empty
		// outer array throws here. All values print on one line, with no break between rows.
		int a0len = a[0].length;
		System.out.println("dumpArray(size==" + alen + " x " + a0len + "):"
				+ comment + ">>");
		for (int i = 0; i < alen; i++) {
			for (int j = 0; j < a0len; j++) {
				System.out.print(a[i][j] + ", ");
			}
		}
		System.out.println("<<");
	}

	public static void dumpArray(int[] a, String comment) {
		int n = a.length;
		System.out.println("dumpArray(size==" + n + "):" + comment + ">>");
		for (int i = 0; i < n; i++)
			System.out.print(a[i] + ", ");
		System.out.println("<<");
	}

	/**
	 * With a non-null exception, it logs the message, the date and the stack trace, shows an error
	 * box and prints the trace to standard error. With null, it shows only a box that prompts for
	 * a bug report.
	 */
	public static void handleReportableException(Exception ex, String command,
			String errorMessage) {
		if (ex != null) {
			String simpleMessage = "Madonna encountered the following error:\n";
			String detailedMessage = "";

			if (errorMessage != null) {
				simpleMessage += errorMessage + "\n";
			}

			simpleMessage += "Madonna was trying to complete the following command:\n"
					+ command + "\n";

			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// The stack trace is captured as a string so it can go into the log file, which
			// printStackTrace alone does not write to.
			ex.printStackTrace(pw);
			String stackTrace = sw.toString();

			String dateStr = new Date().toString();
			String detailedStr = "Date: " + dateStr + "\n";

			logln(simpleMessage);
			logln(detailedStr);
			logln(stackTrace);
			ExceptionMessageBox emb = 
        new ExceptionMessageBox(ex, "Madonna Error", simpleMessage, detailedMessage);
			emb.setVisible(true);
			ex.printStackTrace();
		} else {
			ExceptionMessageBox emb2 = new ExceptionMessageBox(null,
					"Madonna Error",
					"Open the Show Details panel to compose your bug report. \n"
							+ "Use your email program to include the model file or equations if desired.",
					"Delete this text and describe the bug here.");
			emb2.setVisible(true);
		}
	}

	static boolean logAllMessages = true;

	static PrintStream ps;
}
