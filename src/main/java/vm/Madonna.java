/*
 * Holds the program-wide state: one instance, stored in a static field when constructed, keeps the
 * list of open documents, printer settings and user preferences. Construction sends standard
 * output and error to a log file, loads default text settings, resolves the home URL, detects the
 * operating system and starts the shared equation selector. Methods that affect every document
 * walk docList and each top model's windows, so redraws, searches and preference notices reach
 * every open window. Once a Flowchart server is set, menu updates, reserved-name checks and
 * default window bounds go through the server or stored values instead of native calls.
 */
package vm;

import JEngine.Parser;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import jython.JythonConsole;

public class Madonna {
	public Madonna(String homeURL) throws MalformedURLException {
		application = this;
		initLogging();
		loadTextPrefs();
		if (homeURL != null) home = new URL(homeURL);
		else {
			String dir = System.getProperty("user.dir");
			home = new URL("file://" + dir + "/");
		}
		// Detection is a substring test on the lowercased name; a name matching neither leaves
		// both flags false and only logs a message.
		String os = System.getProperty("os.name").toLowerCase();
		System.out.println(os);
		if (os.indexOf("mac") > -1) isMacintosh = true;
		else if (os.indexOf("windows") > -1) isWindows  = true;
		else {
			System.out.println("unsupported operating system: " + os);
		}
		if (isMacintosh) System.out.println("isMacintosh");
		if (isWindows) System.out.println("isWindows");
		// The flag is set before start(); setServer clears it again when a server is attached.
		equationSelector.running = true;
		equationSelector.start();
	}

	/**
	 *	Redirects standard out and standard err to the file vm.txt.
	 */
	void initLogging() {
		// The stream is created once and reused on later calls; if vm.txt cannot be opened the
		// exception is swallowed and the standard streams stay as they were.
		try {
			if (debugPrintStream == null) {
				File file = new File("vm.txt");
				FileOutputStream fos = new FileOutputStream(file);
				debugPrintStream = new PrintStream(fos);
			}
			System.setOut(debugPrintStream);
			System.setErr(debugPrintStream);
		} catch (IOException io) {}
	}

	private void loadTextPrefs() {
		// A missing fontName stores null without error, but a missing or non-numeric fontStyle or
		// fontSize throws NumberFormatException; the catch stops at that key, so settings assigned
		// before it keep their new values.
		try {
			Properties props = new Properties();
			File file = new File("textprefs.txt");
			FileInputStream fis = new FileInputStream(file);
			props.load(fis);
			TextInfo.defFontName = (String)props.get("fontName");
			TextInfo.defFontStyle = Integer.parseInt((String)props.get("fontStyle"));
			TextInfo.defFontSize = Integer.parseInt((String)props.get("fontSize"));
			// parseBoolean gives false for null or any text other than "true" in any case, so this
			// key never throws.
			TextInfo.defShowBackground = Boolean.parseBoolean((String)props.get("showBackground"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	PrinterJob printerJob = PrinterJob.getPrinterJob();
	PageFormat format = new PageFormat();

	public PrinterJob getPrinterJob() {
		return printerJob;
	}

	public PageFormat pageSetup() {
		Thread appThread = new Thread() {
			public void run() {
				format = printerJob.pageDialog(format);
			}
		};
		// Calling run() rather than start() keeps the dialog on the caller's thread, so the method
		// blocks until the dialog closes; a cancelled dialog leaves the previous format in place.
		appThread.run();	// on the caller's thread, so the chosen format is the one returned
		return format;
	}

	public static EquationSelector equationSelector = new EquationSelector();
	public PrintStream debugPrintStream;
	String lineSeparator;

	public Rectangle getBoundingRect() {
		int yoffset = 18;
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// The area starts at the origin and is the full screen width by the screen height less 18
		// pixels.
		return new Rectangle(0, 0, d.width, d.height - yoffset);
	}

	public Document createNewDocument() {
		Document doc = new Document();
	    // Documents enter docList only here; closeDocument removes them.
	    docList.addElement(doc);
	    return doc;
	}

	public boolean showJythonConsole(int dp) {
		JythonConsole jc = new JythonConsole();
		jc.run(dp);
		jc.getJythonFrame().setVisible(true);
		return true;
	}

	/**
	 * Linear scan returning the first document with the id, or null when none matches.
	 */
	public Document docIdToDoc(int docId) {
		for (int i=0; i<docList.size(); i++) {
			Document doc = (Document)docList.elementAt(i);
			if (doc.getId() == docId) return doc;
		}
		return null;
	}

	public void closeDocument(Document doc) {
		// Every window of the top model is closed through its model info before the document
		// leaves docList.
		Vector modelWindows = doc.getTopModel().getModelWindows();
		for (int i=0; i<modelWindows.size(); i++) {
			((ModelWindow)modelWindows.elementAt(i)).getModelInfo().closeWindow();
		}
		docList.removeElement(doc);
	}

	public Rectangle getCenter(int rwidth, int rheight) {
		Rectangle bounds = getBoundingRect();
		// Integer division centres the rectangle; on a 1280x800 screen the bounds are 1280x782, so
		// a 700x400 rectangle gets left 640-350=290 and top 391-200=191.
		int rleft = bounds.x + bounds.width/2 - rwidth/2;
		int rtop  = bounds.y + bounds.height/2 - rheight/2;
		return new Rectangle(rleft, rtop, rwidth, rheight);
	}

	public void redraw() {
		for (int i=0; i<docList.size(); i++) {
			Vector modelWindows = ((Document)docList.elementAt(i)).getTopModel().getModelWindows();
			for (int j=0; j<modelWindows.size(); j++) {
				((ModelWindow)modelWindows.elementAt(j)).redraw();
			}
		}
	}

	public static Madonna app()	{
		return application;
	}
	public Mouse getMouse() {
		return mouse;
	}

	// Current time as HHMMSS, each part zero-padded to two digits.
	public String getTimeStr() {
		// Uses local time.
		Date d = new Date();
		// For example 9:05:30 gives "090530".
		int hour = d.getHours();
		int minute = d.getMinutes();
		int second = d.getSeconds();
		String timeStr = "";
		if (hour < 10) timeStr += "0";
		timeStr += "" + hour;
		if (minute < 10) timeStr += "0";
		timeStr += "" + minute;
		if (second < 10) timeStr += "0";
		timeStr += "" + second;
		return timeStr;
	}

	public void alert1(Frame parentFrame, String message1) {
		UIAlertDialog alertDialog = new UIAlertDialog(parentFrame, message1, null);
		alertDialog.show();
	}

	public void alert2(Frame parentFrame, String message1, String message2) {
		UIAlertDialog alertDialog = new UIAlertDialog(parentFrame, message1+" "+message2, null);
		alertDialog.show();
	}

	public void dragAlert1(Frame parentFrame, String message1) {
		// Shown only while the dragAlert preference is on, which it is by default.
		if (getDragAlert()) alert1(parentFrame, message1);
	}

	public void dragAlert2(Frame parentFrame, String message1, String message2) {
		if (getDragAlert()) alert2(parentFrame, message1, message2);
	}

	private boolean menuContains(Menu menu, String name) {
		for (int i=0; i<menu.getItemCount(); i++) {
			MenuItem mi = menu.getItem(i);
			String label = mi.getLabel();
			// Labels are compared exactly, so case and spacing must match.
			if (label.equals(name)) return true;
		}
		return false;
	}

	/**
	 * Each view is deselected and repaired before being searched. With stopAtFirst the method
	 * returns only an entry whose name equals text exactly, keeps searching after partial matches,
	 * and returns null if none is exact. Without it the result is whatever the last view searched
	 * returned, which can be null even when an earlier view matched.
	 */
	public PageEntry search(String text, boolean stopAtFirst) {
		PageEntry pageEntry = null;
		for (int i=0; i<docList.size(); i++) {
			Vector modelWindows = ((Document)docList.elementAt(i)).getTopModel().getModelWindows();
			for (int j=0; j<modelWindows.size(); j++) {
				PageView view = (PageView)((ModelWindow)modelWindows.elementAt(j)).contained();
				view.selectAll(false);
				view.repair();
				pageEntry = view.search(text, stopAtFirst);
				if (stopAtFirst && pageEntry != null && text.equals(pageEntry.name())) return pageEntry;
			}
		}
		return stopAtFirst ? null : pageEntry;
	}

	public void notifyPreferenceChange() {
		// Each document's top model is told so it can react to changed arc style, icon size or
		// global precedence.
		for (int i=0; i<docList.size(); i++) {
			((Document)docList.elementAt(i)).getTopModel().prefsChanged();
		}
	}

	public String getVersion() {
		return "" + Flowchart.version;
	}

	public URL getHome() {return home;}

	public String getJavaVersion() {
		StringBuffer version = new StringBuffer();
		String mrj_version	= System.getProperty("mrj.version");
		if (mrj_version != null) {
			version.append("MRJ ");
			version.append(mrj_version);
		}
		else version.append(System.getProperty("java.version"));
		version.append(" (");
		version.append(System.getProperty("java.vendor"));
		version.append(')');
		return version.toString();
	}

	public boolean getBezierFlows() {return bezierFlows;}

	public void setBezierFlows(boolean on) {
		bezierFlows = on;
	}

	public int getOwnerDistance() {return ownerDistance;}
	public void setOwnerDistance(int i) {ownerDistance = i;}

	public int getGridSpacing() {return gridSpacing;}
	/**
	 * Only a real change triggers a redraw of every window; grid, drag and owner-distance setters
	 * just store the value.
	 */
	public void setGridSpacing(int i) {
		if (i != gridSpacing) {
			gridSpacing = i;
			redraw();
		}
	}

	public int getArcStyle() {return arcStyle;}
	public void setArcStyle(int i) {
		if (i != arcStyle) {
			arcStyle = i;
			notifyPreferenceChange();
		}
	}
	public boolean getGridOn() {return gridOn;}
	public void setGridOn(boolean b) {gridOn = b;}

	public boolean getDragOutline() {return dragOutline;}
	public void setDragOutline(boolean b) {dragOutline = b;}

	public boolean getDragAlert() {return dragAlert;}
	public void setDragAlert(boolean b) {dragAlert = b;}

	public boolean getSmallIcons() {return smallIcons;}
	public void setSmallIcons(boolean b) {
		if (b != smallIcons) {
			smallIcons = b;
			notifyPreferenceChange();
		}
	}

	public void setGlobalsHavePrecedence(boolean b) {
		if (b != globalsHavePrecedence) {
			globalsHavePrecedence = b;
			notifyPreferenceChange();
		}
	}

	public boolean getGlobalsHavePrecedence() {return globalsHavePrecedence;}

	public static native void updateMenus();

	public void updateMenusSer(int docId) {
		// docId is not consulted; the native menu update runs only when no server is attached.
		if (server == null) updateMenus();
	}

	public void setServer(Flowchart server) {
		this.server = server;
		// Passing null clears the server without loading anything or touching the equation
		// selector.
		if (server != null) {
			String dir = System.getProperty("user.dir");
			String libraryPath = System.getProperty("java.library.path");
			System.out.println("java.library.path: " + libraryPath);
			// The working directory is appended to the path, but the JVM read that path at start:
			// JEngine is loaded from the working directory when it is not on the path.
			System.setProperty("java.library.path", libraryPath + File.pathSeparator + dir);
			System.out.println("new java.library.path: " + System.getProperty("java.library.path"));
			try {
				System.loadLibrary("JEngine");
			} catch (UnsatisfiedLinkError notOnPath) {
				// If the library is in neither place, System.load throws out of this method and
				// the selector flag below is left set.
				System.load(new File(dir, System.mapLibraryName("JEngine")).getAbsolutePath());
			}
			equationSelector.running = false;
		}
	}

	public boolean isReservedSer(int docId, String name) {
		if (server != null) {
			String ret = server.sendToClient("Reserved "+docId+" "+name);
			// Any reply other than "true", in any case, counts as not reserved.
			return Boolean.parseBoolean(ret);
		} else return Parser.reserved(name);
	}

	public void setWorkingDirectory(String dir) {
		System.out.println("Working Directory: " + dir);
		workingDirectory = dir;
	}

	public static native void copyPixels(int[] pixels, int r, int w);

	public void setDefaultWindowBounds(Rectangle rect) {defaultWindowBounds = rect;};

	public static native Rectangle defaultWindowBounds();
	public Rectangle doDefaultWindowBounds() {
		// With a server the bounds stored by setDefaultWindowBounds are used, initially 700 by 400
		// at the origin; without one the native call decides.
		if (server != null) return defaultWindowBounds;
		else return defaultWindowBounds();
	}

	public Vector getDocList() {
		return docList;
	}

	private static Madonna application = null;

	/**
	 * A single static clipboard shared by all documents rather than the system clipboard.
	 */
	public static final Clipboard clipboard = new Clipboard("Visual Madonna");
	private URL home;
	private Mouse mouse = new Mouse();

	private Rectangle defaultWindowBounds = new Rectangle(0, 0, 700, 400);
	public boolean isMacintosh;
	public boolean isWindows;

	// preferences
	private int ownerDistance  = 10;
	private int gridSpacing = 30;
	private int arcStyle = 1;
	private boolean gridOn = false;
	private boolean dragOutline = false;
	private boolean dragAlert = true;
	private boolean smallIcons = true;
	private boolean globalsHavePrecedence = true;
	private boolean bezierFlows = false;
	public String workingDirectory = null;

	public ImageList imageList = new ImageList();

	private Vector docList = new Vector();

	public Flowchart server;
}
