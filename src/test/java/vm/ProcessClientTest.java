/*
 * Runs the server, a Flowchart, and a ProcessClient acting as host in one JVM, joined over two
 * adjacent local ports. Commands go through the client, and the tests check the replies, equation
 * windows, documents and saved files. connect() runs once and leaves document 0 created. All tests
 * share that client and server state, and tests that create documents add to it. Effects that
 * arrive later are checked by polling windows or text with short sleeps.
 */
package vm;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The project's test host and the server, joined as StartServer and Connect join them, in one JVM.
 */
public class ProcessClientTest {
	static ProcessClient pc;

	@BeforeClass
	public static void connect() throws Exception {
		// The socket from freePair is closed so the client can listen on its port; the server
		// takes the port one below.
		ServerSocket pair = HostSocket.freePair();
		pair.close();
		new Flowchart(pair.getLocalPort() - 1);
		pc = new ProcessClient();
		pc.serverPort = pair.getLocalPort() - 1;
		pc.clientPort = pair.getLocalPort();
		// Retries Connect up to 100 times at 50 ms while GetVmVersion gives null, since the server
		// may not be listening yet.
		for (int i = 0; i < 100 && pc.sendToServer("GetVmVersion") == null; i++) {
			Thread.sleep(50);
			pc.actionPerformed(new ActionEvent(pc, 0, "Connect"));
		}
		// Creates document 0, which the tests below draw in and read.
		pc.actionPerformed(new ActionEvent(pc, 0, "CreateFlowchart"));
	}

	/**
	 * Skips disposed windows, so this gives null once a document's window is closed, which the
	 * closing tests rely on.
	 */
	static TextArea equations(int docId) {
		for (Frame f : Frame.getFrames())
			if (f instanceof ProcessEquationWindow && ((ProcessEquationWindow) f).docId == docId && f.isDisplayable())
				return ((ProcessEquationWindow) f).ta;
		return null;
	}

	/**
	 * Polls for about five seconds, then returns the text either way, so a failing assert shows
	 * what was there.
	 */
	static String waitText(TextArea ta, String part) throws Exception {
		for (int i = 0; i < 200 && !ta.getText().contains(part); i++) Thread.sleep(25);
		return ta.getText();
	}

	@Test
	public void eachDocumentsEquationsReachItsWindow() throws Exception {
		// A reservoir drawn in document 0 becomes stock R1, whose equation must reach document 0's
		// window.
		HostSocket.draw(HostSocket.view(0), "reservoir", 100, 100, 100, 100);
		assertTrue(waitText(equations(0), "d/dt (R1)").contains("d/dt (R1) = 0"));
		assertEquals("GetVmVersion  -1 59\nok", pc.sendToServer("GetVmVersion"));
	}

	@Test
	public void modelCallsGetTheHostsAnswers() {
		Model m = new Model(0);
		assertEquals(5, m.countParametersSer());
		assertEquals("fred3", m.parameterNameSer(3));
		assertEquals(98.7, m.getParameterSer(3), 0);
	}

	@Test
	public void unknownDocumentAnswersAnErrorAndRepliesStayInStep() {
		// Document 9 is never created, so each command naming it gets an error. The next command
		// still gets its own reply, so errors keep requests and replies paired.
		assertEquals("Error: Document 9 does not exist.", pc.sendToServer("SelectIcon 9 0"));
		assertEquals("Error: Document 9 does not exist.", pc.sendToServer("ShowMonteCarlo 9"));
		assertTrue(pc.sendToServer("GetJavaVersion").startsWith("GetJavaVersion  -1 17"));
	}

	@Test
	public void typedCommandSendsTheLineJustTyped() throws Exception {
		// Component 0 of the client is the console and component 1 the input area.
		TextArea console = (TextArea) pc.getComponent(0), input = (TextArea) pc.getComponent(1);
		input.setText("GetJavaVersion\nListDocumentIds");
		int before = console.getText().length();
		// A typed newline must send only the last line of the input; the earlier GetJavaVersion
		// must not appear in what the console adds.
		pc.keyTyped(new KeyEvent(input, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
		String shown = console.getText().substring(before);
		assertTrue(shown, shown.contains("ListDocumentIds") && !shown.contains("GetJavaVersion"));
	}

	@Test
	public void savedModelLoadsBackIntoANewDocument() throws Exception {
		File dir = Files.createTempDirectory("model").toFile();
		// The trailing slash is needed because the reply below joins this path directly with the
		// document id, dir/0.
		assertEquals("ok", pc.sendToServer("SetTmpFilePath " + dir + "/"));
		HostSocket.draw(HostSocket.view(0), "formula", 300, 100, 300, 100);
		File saved = new File(dir, "0");
		assertEquals("0 " + saved + "\nok", pc.sendToServer("GetModelData 0"));
		// SetModelData runs on its own thread because it waits on a file dialog. Hiding that
		// dialog after filling in the directory and file returns control as if the user chose the
		// file.
		new Thread(() -> pc.actionPerformed(new ActionEvent(pc, 0, "SetModelData"))).start();
		FileDialog fd = null;
		for (int i = 0; i < 200 && fd == null; i++, Thread.sleep(25))
			for (Window w : Window.getWindows()) if (w instanceof FileDialog && w.isShowing()) fd = (FileDialog) w;
		fd.setDirectory(dir.getPath());
		fd.setFile("0");
		fd.setVisible(false);
		// The loaded copy is a window for a document id above 0 whose text holds F1, the formula
		// drawn in document 0.
		String eq = new String(Madonna.app().docIdToDoc(0).getEquations()).trim(), loaded = null;
		for (int i = 0; i < 200 && loaded == null; i++, Thread.sleep(25))
			for (Frame f : Frame.getFrames())
				if (f instanceof ProcessEquationWindow && ((ProcessEquationWindow) f).docId > 0 && ((ProcessEquationWindow) f).ta.getText().contains("F1"))
					loaded = ((ProcessEquationWindow) f).ta.getText().trim();
		assertEquals(eq, loaded);
		// The saved file should disappear once it has been loaded.
		for (int i = 0; i < 200 && saved.exists(); i++) Thread.sleep(25);
		assertFalse(saved.exists());
	}

	@Test
	public void closeFlowchartClosesItsWindows() throws Exception {
		pc.actionPerformed(new ActionEvent(pc, 0, "CreateFlowchart"));
		int id = pc.getCurDocId();
		assertNotNull(equations(id));
		EventQueue.invokeLater(() -> pc.actionPerformed(new ActionEvent(pc, 0, "CloseFlowchart")));
		// Waits until both the window and the document are gone.
		for (int i = 0; i < 200 && (equations(id) != null || Madonna.app().docIdToDoc(id) != null); i++) Thread.sleep(25);
		assertNull(equations(id));
		assertNull(Madonna.app().docIdToDoc(id));
	}

	@Test
	public void commandsTheHostDoesNotHandleAreAnsweredSo() throws Exception {
		// A fresh client with a listening socket standing in for the server and a freed port for
		// the client to listen on.
		ServerSocket commands = new ServerSocket(0), free = new ServerSocket(0);
		ProcessClient host = new ProcessClient();
		host.serverPort = commands.getLocalPort();
		host.clientPort = free.getLocalPort();
		free.close();
		host.connect();
		// Acts as the server. Each unhandled command is answered with its word and id, and only
		// Parse adds the rest of the line: Run 3 gives "unhandled Run 3 ", Parse 3 b = 2 gives
		// "unhandled Parse 3 b = 2".
		try (Socket s = new Socket("localhost", host.clientPort)) {
			PrintWriter w = new PrintWriter(s.getOutputStream(), true);
			BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
			for (String c : new String[] {"Run 3", "UpdateMenus 3", "SetEquations 3 a = 1", "Parse 3 b = 2"}) {
				w.println(c);
				assertEquals("unhandled " + c.substring(0, c.indexOf(' ')) + " 3 " + (c.startsWith("Parse") ? "b = 2" : ""), r.readLine());
			}
		}
		commands.close();
	}

	@Test
	public void closingADocumentTheRebuiltListLacksClosesIt() throws Exception {
		pc.actionPerformed(new ActionEvent(pc, 0, "CreateFlowchart"));
		int id = pc.getCurDocId();
		Madonna.app().server.sendToClient("ListDocumentIds -1 0");	// the host's list without id
		// closeDocument runs on the event thread and must remove both the window and the document.
		EventQueue.invokeAndWait(() -> pc.closeDocument(id));
		assertNull(equations(id));
		assertNull(Madonna.app().docIdToDoc(id));
	}

	@Test
	public void reservedNamesAreRefused() throws Exception {
		pc.actionPerformed(new ActionEvent(pc, 0, "CreateFlowchart"));
		PageView v = HostSocket.view(pc.getCurDocId());
		HostSocket.draw(v, "reservoir", 100, 100, 100, 100);
		PageEntry stock = v.getEntryAtPosition(100, 100, true);
		stock.nameEntry.setString("TIME");
		try {
			// TIME is a reserved name, so the check must throw with this exact message rather than
			// rename the stock.
			stock.nameEntry.checkUpdateName();
			fail("TIME is reserved");
		} catch (Exception e) {
			assertEquals("\"TIME\" is reserved and cannot be used as an icon's name", e.getMessage());
		}
		stock.nameEntry.setString("stock");
		// A name that is not reserved passes the check and becomes the icon's name.
		stock.nameEntry.checkUpdateName();
		assertEquals("stock", stock.name());
	}
}
