/*
 * Exercises the editor inside this JVM through one HostSocket that is started once for the whole
 * class, and each test opens a document under its own id. Helpers run jobs on the AWT event thread
 * and rethrow their exceptions, poll for a showing window of a given class, walk a container's
 * component tree, and count literal substrings. Most tests build icons on the event thread and
 * then read the document's equations or model data as text, counting or matching parts of it. The
 * graph dialog tests instead press AWT buttons from a side thread and answer the file dialog
 * through its text field.
 */
package vm;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.print.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

public class EditorSlipsTest {
	/**
	 * Connection to the server, shared by every test and set only in startServer.
	 */
	static HostSocket h;

	/**
	 * Lets onEdt take lambdas that throw checked exceptions, which a Runnable cannot do.
	 */
	interface Job { void run() throws Exception; }

	@BeforeClass public static void startServer() throws Exception {
		System.setProperty("sun.awt.disableGtkFileDialogs", "true");	// the AWT file dialog can be driven
		File prefs = new File("textprefs.txt");	// as UITextDialog writes it
		// The prefs file has to exist while HostSocket.start builds the server and is deleted in
		// finally right afterwards, so newTextStartsWithSavedTextSettings expects these values
		// after the file is gone: style 1 and size 14.
		Files.write(prefs.toPath(), "fontName = Serif\nfontStyle = 1\nfontSize = 14\nshowBackground = true\n".getBytes());
		try { h = HostSocket.start(); } finally { prefs.delete(); }
	}

	static void onEdt(Job j) throws Exception {
		Exception[] e = {null};
		// The one-element array carries the exception out of the lambda, and invokeAndWait blocks
		// until the job ends, so e[0] is final by the time it is checked.
		EventQueue.invokeAndWait(() -> { try { j.run(); } catch (Exception x) { e[0] = x; } });
		if (e[0] != null) throw e[0];
	}

	static Document open(int id) throws Exception {
		h.send("CreateFlowchart " + id);
		// send blocks until the reply ends in "ok" or an error line, so the document is looked up
		// only after the server has answered.
		return Madonna.app().docIdToDoc(id);
	}

	static <T> T waitFor(Class<T> c, long ms) throws Exception {
		// Scans every 50 ms until ms have passed, and the sleep runs after each scan; returns the
		// first showing window of type c, or null on timeout.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50))
			for (Window w : Window.getWindows()) if (c.isInstance(w) && w.isShowing()) return c.cast(w);
		return null;
	}

	static List<Component> all(Container c) {
		List<Component> l = new ArrayList<>();
		// Depth-first, with each child added before its descendants; c itself is not included.
		for (Component x : c.getComponents()) { l.add(x); if (x instanceof Container) l.addAll(all((Container) x)); }
		return l;
	}

	/**
	 * A limit of -1 keeps trailing empty pieces, so the piece count minus one is the number of
	 * non-overlapping matches: "a(t+dt)b(t+dt)" splits into 3 pieces, giving 2. Pattern.quote
	 * makes "(" and "+" literal.
	 */
	static int count(String s, String part) { return s.split(java.util.regex.Pattern.quote(part), -1).length - 1; }

	@Test public void openIconFromHostOpensDialogOfFormula() throws Exception {
		Document doc = open(1);
		ConverterInfo[] c = {null};
		onEdt(() -> { c[0] = new ConverterInfo(doc.getTopModel(), 100, 100); doc.setModify(true); });
		// OpenIcon names the icon by the document id and the converter's equation offset.
		h.send("OpenIcon 1 " + c[0].getEqnOffset());
		IconDialog d = waitFor(IconDialog.class, 5000);
		assertNotNull("no icon dialog", d);
		onEdt(d::dispose);
	}

	@Test public void deletingAliasFlowRebuildsEquations() throws Exception {
		Document doc = open(2);
		ModelInfo m = doc.getTopModel();
		PageView v = (PageView) m.getModelWindow().contained();
		ReservoirInfo[] kept = {null};
		onEdt(() -> {
			ReservoirInfo a = new ReservoirInfo(m, 100, 100), b = new ReservoirInfo(m, 400, 100);
			FlowInfo f = new FlowInfo(m, a, b);
			v.selectAll(false); v.select(a, true); v.select(b, true); v.groupSelected();
			// After a and b are grouped, f has aliases, and the first one is taken.
			FlowInfo alias = (FlowInfo) f.aliases.firstElement();
			PageView sv = (PageView) doc.findParentModel(alias).openWindow().contained();
			// delete the reservoir on the alias's later pipe: its earlier pipe still ends at a reservoir
			List<PageEntry> ends = new ArrayList<>();
			// Collects, for each pipe on the alias, the entry at its other end, in link order.
			for (Object o : alias.links)
				if (o instanceof PipeInfo) ends.add(((PipeInfo) o).fromPe == alias ? ((PipeInfo) o).toPe : ((PipeInfo) o).fromPe);
			// The first end is cast to a reservoir and kept; the second end is deleted before the
			// alias itself is deleted.
			kept[0] = (ReservoirInfo) ends.get(0);
			sv.selectAll(false); sv.select(ends.get(1), true); sv.deleteSelected();
			sv.select(alias, true); sv.deleteSelected();
		});
		// Once the alias is deleted, the kept reservoir's rate must contain no flow term.
		assertTrue(new String(doc.getEquations()).contains("d/dt (" + kept[0].nameLHS() + ") = 0"));
	}

	@Test public void pastedIconsKeepDifferenceFlagAndGraphs() throws Exception {
		Document doc = open(3);
		ModelInfo m = doc.getTopModel();
		onEdt(() -> {
			ReservoirInfo r = new ReservoirInfo(m, 100, 100);
			r.setDifferenceEqn(true);
			// The reservoir drains into a cloud through a flow carrying graph data, and a
			// converter gets graph data of its own.
			new FlowInfo(m, r, new CloudInfo(m, 300, 100)).setGraphData("(0,0)(1,1)");
			new ConverterInfo(m, 100, 200).setGraphData("(0,2)(1,3)");
			((PageView) m.getModelWindow().contained()).selectAll(true);
			m.getModelWindow().cmd_Copy.execute();
			m.getModelWindow().cmd_Paste.execute();
		});
		String eq = new String(doc.getEquations());
		// After copy and paste every icon exists twice: two "(t+dt)" from the difference reservoir
		// and its copy, and four "graph(" from the graphed flow, the converter and their copies.
		// eq is passed as the message so a failure shows the equations.
		assertEquals(eq, 2, count(eq, "(t+dt)"));
		assertEquals(eq, 4, count(eq, "graph("));
	}

	@Test public void printUsesPageSetupFormat() throws Exception {
		Document doc = open(4);
		PageFormat chosen = new PageFormat();
		PageFormat[] used = {null};
		// This stub printer job hands out chosen from pageDialog and records the PageFormat passed
		// to setPrintable(p, f).
		Madonna.app().printerJob = new PrinterJob() {
			public void setPrintable(Printable p) {}
			public void setPrintable(Printable p, PageFormat f) { used[0] = f; }
			public void setPageable(Pageable p) {}
			public boolean printDialog() { return false; }
			public PageFormat pageDialog(PageFormat f) { return chosen; }
			public PageFormat defaultPage(PageFormat f) { return f; }
			public PageFormat validatePage(PageFormat f) { return f; }
			public void print() {}
			public void setCopies(int n) {}
			public int getCopies() { return 1; }
			public String getUserName() { return ""; }
			public void setJobName(String n) {}
			public String getJobName() { return ""; }
			public void cancel() {}
			public boolean isCancelled() { return false; }
		};
		assertSame(chosen, Madonna.app().pageSetup());
		doc.getTopModel().getModelWindow().print();
		// Polls up to 100 × 50 ms = 5 s for setPrintable to be called.
		for (int i = 0; i < 100 && used[0] == null; i++) Thread.sleep(50);
		assertSame(chosen, used[0]);
	}

	@Test public void newTextStartsWithSavedTextSettings() throws Exception {
		TextInfo t = new TextInfo(open(5).getTopModel(), 50, 50);	// as the text tool makes it
		assertEquals("Serif", t.getFontName());
		// The value 1 written to fontStyle in startServer must come back as Font.BOLD.
		assertEquals(Font.BOLD, t.getFontStyle());
		assertEquals(14, t.getFontSize());
		assertTrue(t.getShowBackground());
	}

	/** Presses a button of the graph dialog from another thread and picks file f in its file dialog. */
	static void press(UIGraphInputDialog d, String label, File f) throws Exception {
		// If several buttons share the label, the last one wins.
		Button b = null;
		for (Component c : all(d)) if (c instanceof Button && ((Button) c).getLabel().equals(label)) b = (Button) c;
		Button btn = b;
		// The action is dispatched from a new thread because its handler may block while a file
		// dialog is shown, and the test thread has to stay free to fill that dialog in.
		Thread t = new Thread(() -> btn.dispatchEvent(new ActionEvent(btn, ActionEvent.ACTION_PERFORMED, label)));
		t.start();
		if (f != null) {
			TextField sel = null;
			// The file dialog is recognised by a text field holding "data.gid", and the search
			// gives up after about 100 rounds.
			for (int i = 0; i < 100 && sel == null; i++, Thread.sleep(50)) {
				FileDialog fd = waitFor(FileDialog.class, 50);
				if (fd != null) for (Component c : all(fd))
					if (c instanceof TextField && ((TextField) c).getText().equals("data.gid")) sel = (TextField) c;
			}
			TextField s = sel;
			// Setting the path and firing the field's action on the event thread picks the file.
			onEdt(() -> { s.setText(f.getPath()); s.dispatchEvent(new ActionEvent(s, ActionEvent.ACTION_PERFORMED, f.getPath())); });
		}
		// Waits up to 5 s; if the thread is still running, every showing dialog is disposed and it
		// gets 5 s more.
		t.join(5000);
		if (t.isAlive()) for (Window w : Window.getWindows()) if (w instanceof Dialog && w.isShowing()) w.dispose();	// e.g. an alert
		t.join(5000);
		assertFalse(label + " did not finish", t.isAlive());
	}

	@Test public void graphDialogLoadSaveAndPoints() throws Exception {
		Frame owner = new Frame();
		File dir = Files.createTempDirectory("gid").toFile(), file = new File(dir, "g.gid");
		// Six points, whose saved result the loaded dialog must reproduce.
		UIGraphInputDialog saved = new UIGraphInputDialog(owner, "(0,0)(0.6,50)(1.2,10)(1.8,40)(2.4,20)(3,30)");
		press(saved, "Save", file);
		new File(file.getName()).delete();	// where it went without the directory
		assertTrue("not saved in the chosen folder", file.exists());
		UIGraphInputDialog loaded = new UIGraphInputDialog(owner, null);
		press(loaded, "Load", file);
		// Pressing OK ends each dialog so that getResult holds its data.
		press(saved, "OK", null);
		press(loaded, "OK", null);
		assertEquals(saved.getResult(), loaded.getResult());

		UIGraphInputDialog fewer = new UIGraphInputDialog(owner, null);	// 21 points, the last at 100
		TextField n = null;
		// Finds the point-count field by its default text "21".
		for (Component c : all(fewer)) if (c instanceof TextField && ((TextField) c).getText().equals("21")) n = (TextField) c;
		n.setText("6");
		// Key 10 is Event.ENTER in the old AWT event model, and it applies the new count of 6.
		fewer.keyDown(new Event(n, Event.KEY_PRESS, null), 10);
		press(fewer, "OK", null);
		// With fewer points, the last one must still sit at (100,100).
		assertTrue(fewer.getResult(), fewer.getResult().endsWith("(100.0,100.0)"));

		GidData g = new GidData(4, 0, 3, 0, 100);
		g.setPoint(3, 10);
		g.setPoint(1, 50);
		g.clearPoint(1);
		// 10/3 is one third of the way from 0 to 10 across indices 0 to 3, which is what a
		// straight line from point 0 at 0 to point 3 at 10 gives at index 1 once point 1 is
		// cleared.
		assertEquals(10f / 3, g.points[1].y, 1e-4);
		file.delete();
		dir.delete();
	}

	@Test public void curvedFlowsCopySaveAndLoad() throws Exception {
		// Curved flows are switched on through the host and switched off in finally, so the shared
		// server goes back to straight flows for the other tests.
		h.send("SetBezierFlows true");
		try {
			Document doc = open(6);
			ModelInfo m = doc.getTopModel();
			onEdt(() -> {
				ReservoirInfo r = new ReservoirInfo(m, 100, 100);
				new FlowInfo(m, r, new CloudInfo(m, 300, 100));
				((PageView) m.getModelWindow().contained()).selectAll(true);
				m.getModelWindow().cmd_Copy.execute();
				m.getModelWindow().cmd_Paste.execute();
			});
			String eq = new String(doc.getEquations());
			// Two d/dt lines are expected, one for the reservoir and one for its pasted copy.
			assertEquals(eq, 2, count(eq, "d/dt"));
			// Four <Pipette> elements across the two flows.
			assertEquals(4, count(new String(doc.getModelDataText()), "<Pipette>"));
			byte[] data = doc.getModelData();
			Document loaded = open(11);
			onEdt(() -> loaded.setModelData(data));
			// Loading the saved bytes into a fresh document must give identical equations.
			assertEquals(eq, new String(loaded.getEquations()));
		} finally {
			h.send("SetBezierFlows false");
		}
	}

	@Test public void textToolDroppedFromToolbarStartsTextWhereReleased() throws Exception {
		PageView v = (PageView) open(7).getTopModel().getModelWindow().contained();
		Tool t = v.getCurToolbar().getToolByName("text");
		onEdt(() -> {
			// The events are addressed to the tool button itself, so (5,5) and (5,200) are
			// relative to the button.
			t.mousePressed(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
			t.mouseDragged(new MouseEvent(t, MouseEvent.MOUSE_DRAGGED, 0, 0, 5, 200, 1, false));
			t.mouseReleased(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 200, 1, false));
		});
		assertTrue(t.getX() > 100);	// not the first button, so its place counts
		// The expected page x adds the horizontal scroll, the button's x and the 5-pixel press
		// offset; the tolerance is 10 pixels.
		int x = v.cont.getHScroll() + t.getX() + 5;
		assertEquals(x, v.textCursorEntry.getBounds().x, 10);
	}

	@Test public void loadingAModelFileClosesIt() throws Exception {
		Document doc = open(8);
		File f = File.createTempFile("model", ".bin");
		Files.write(f.toPath(), "not a model".getBytes());
		try {
			doc.setModelDataFromFile(f.getPath());
			// Text that holds no model must make setModelDataFromFile throw.
			fail("loaded a file that holds no model");
		} catch (Exception expected) {}
		Path p = f.toPath().toRealPath();
		// On Linux, /proc/self/fd lists this process's open descriptors as symlinks, and none of
		// them may point at the file.
		try (java.util.stream.Stream<Path> fds = Files.list(new File("/proc/self/fd").toPath())) {
			for (Path fd : (Iterable<Path>) fds::iterator)
				try { assertNotEquals(p, Files.readSymbolicLink(fd)); } catch (java.nio.file.NoSuchFileException gone) {}
		}
		f.delete();
	}

	@Test public void highlightLeavesWithItsView() throws Exception {
		Document a = open(9), b = open(10);
		PageView va = (PageView) a.getTopModel().getModelWindow().contained();
		PageView vb = (PageView) b.getTopModel().getModelWindow().contained();
		Mouse mx = Madonna.app().getMouse();
		onEdt(() -> {
			mx.setDst(va);
			mx.setHighlightEntry(new ReservoirInfo(a.getTopModel(), 100, 100), 100, 100);
			mx.setDst(vb);
		});
		// Moving the mouse target from va to vb must drop the highlight that was set while va was
		// the target.
		assertNull(mx.getHighlightEntry());
		// Clears the target so that later tests start with none.
		onEdt(() -> mx.setDst(null));
	}

	@Test public void graphRedrawMatchesFullPaint() throws Exception {
		BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		BufferedImage full = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		GidData a = new GidData(11, 0, 10, 0, 100), b = new GidData(11, 0, 10, 0, 100);
		a.setPoint(5, 80);
		// getGraphics is overridden so that drawing done outside paint, such as by setPoint, lands
		// in img.
		GidGraph g = new GidGraph(a) { public Graphics getGraphics() { return img.getGraphics(); } };
		g.setSize(300, 200);
		// The first paint goes to a throwaway image.
		g.paint(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
		g.changeArray(b);	// same size, point 5 unchecked
		g.paint(img.getGraphics());
		b.setPoint(3, 40);	// drawn over what is shown
		g.paint(full.getGraphics());
		// img got the paint after changeArray plus whatever setPoint drew, while full got one
		// paint of the final state; their pixels must be identical.
		assertArrayEquals(full.getRGB(0, 0, 300, 200, null, 0, 300), img.getRGB(0, 0, 300, 200, null, 0, 300));
		g.setSize(300, 50);	// shorter than two label rows
		// Here the paint only has to finish without throwing.
		g.paint(full.getGraphics());
	}
}
