/*
 * Shares one HostSocket across its tests, each opening a flowchart under its own id, drawing with
 * the page's tools through HostSocket.draw, and reading back either the host's received messages
 * or the entries themselves. One test instead starts the server as a separate java process in a
 * temporary directory that holds a copy of libJEngine.so and probes its port.
 */
package vm;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server as a host starts and drives it: greeting, a flowchart drawn with its tools, and the
 * equations that reach the host.
 */
public class FlowchartTest {
	static HostSocket h;

	@BeforeClass
	public static void start() throws Exception {
		h = HostSocket.start();
	}

	@Test
	public void drawnIconsReachTheHostAsEquations() throws Exception {
		// The greeting carries -1, 59 and the host's port, and the test waits up to 5 s for it.
		assertNotNull(h.waitFor("HelloFromVisualMadonna -1 59 " + h.port, 5000));
		assertEquals("FlowchartCreated 0\nok", h.send("CreateFlowchart 0"));
		PageView v = HostSocket.view(0);
		assertEquals("reservoir", v.getCurToolbar().getToolByName("reservoir").getText());
		HostSocket.draw(v, "reservoir", 100, 100, 100, 100);
		HostSocket.draw(v, "flow", 100, 100, 300, 100);
		HostSocket.draw(v, "formula", 200, 250, 200, 250);
		String eq = null;	// each tool's change was answered by the host before draw returned
		// The last "FlowchartModified 0" message wins, so eq holds the equations after all three
		// tools.
		for (String m : h.received) if (m.startsWith("FlowchartModified 0")) eq = m;
		assertTrue(eq, eq.contains("d/dt (R1) = - J1") && eq.contains("J1 = ?") && eq.contains("F1 = ?"));
	}

	@Test
	public void formulasFollowRenamesAndUseEveryInput() throws Exception {
		h.send("CreateFlowchart 1");
		PageView v = HostSocket.view(1);
		HostSocket.draw(v, "reservoir", 100, 100, 100, 100);
		HostSocket.draw(v, "formula", 300, 100, 300, 100);
		PageEntry stock = v.getEntryAtPosition(100, 100, true), formula = v.getEntryAtPosition(300, 100, true);
		// The arc from the reservoir to the formula makes R1 one of the formula's inputs.
		HostSocket.draw(v, "arc", 100, 100, 300, 100);
		formula.setFormula("R1*2 + sin(R1)/TIME");
		try {
			// A formula that leaves out an input must be rejected with this message.
			formula.setFormula("2");
			fail("an input that is not used");
		} catch (Exception e) {
			assertEquals("\"R1\" is not used", e.getMessage());
		}
		try {
			// A name that is not an input raises a ParseException whose token is "k".
			formula.setFormula("R1*k");
			fail("a name that is no input");
		} catch (JEngine.ParseException e) {
			assertEquals("k", e.getToken().getText());
		}
		// Renaming the reservoir rewrites every use of it in the formula.
		stock.changeName("stock");
		assertEquals("stock*2 + sin(stock)/TIME", formula.getFormula());
	}

	@Test
	public void searchLooksThroughEveryDocument() throws Exception {
		h.send("CreateFlowchart 3");
		h.send("CreateFlowchart 4");
		HostSocket.draw(HostSocket.view(3), "reservoir", 100, 100, 100, 100);
		HostSocket.draw(HostSocket.view(4), "reservoir", 100, 100, 100, 100);
		HostSocket.view(4).getEntryAtPosition(100, 100, true).changeName("needle");
		PageEntry[] found = new PageEntry[2];
		SwingUtilities.invokeAndWait(() -> {
			// The search must reach document 4 even with document 3 open, and an absent name gives
			// null.
			found[0] = Madonna.app().search("needle", true);
			found[1] = Madonna.app().search("hay", true);
		});
		assertEquals("needle", found[0].name());
		assertNull(found[1]);
	}

	@Test
	public void serverStartsWithTheLibraryOnlyInItsWorkingDirectory() throws Exception {
		File dir = Files.createTempDirectory("vm").toFile();
		Files.copy(new File("libJEngine.so").toPath(), new File(dir, "libJEngine.so").toPath());
		ServerSocket pair = HostSocket.freePair();
		// freePair guarantees that port - 1 is free, and the server is told to listen there.
		int port = pair.getLocalPort() - 1;
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "vm.Flowchart", "serverPort", "=", "" + port).directory(dir);
		// With LD_LIBRARY_PATH gone, that path cannot be used to find the library.
		pb.environment().remove("LD_LIBRARY_PATH");
		Process p = pb.start();
		try {
			Socket s = null;
			// Gives the server up to 200 × 50 ms to accept a connection.
			for (int i = 0; i < 200 && s == null; i++) {
				try { s = new Socket("localhost", port); } catch (IOException notYet) { Thread.sleep(50); }
			}
			assertNotNull("the server does not listen", s);
			s.close();
		} finally {
			p.destroy();
			p.waitFor();
			pair.close();
			// The directory must be empty before delete can remove it.
			for (File f : dir.listFiles()) f.delete();
			dir.delete();
		}
	}

	@Test
	public void onlyTheTopWindowClosesTheFlowchart() throws Exception {
		h.send("CreateFlowchart 2");
		PageView v = HostSocket.view(2);
		HostSocket.draw(v, "reservoir", 100, 100, 100, 100);
		HostSocket.draw(v, "reservoir", 200, 100, 200, 100);
		SwingUtilities.invokeAndWait(() -> {
			v.selectAll(true);
			v.groupSelected();	// Submodels > Group
		});
		ModelInfo sub = (ModelInfo) v.getEntryAtPosition(150, 100, true);
		SwingUtilities.invokeAndWait(() -> {
			sub.openWindow();
			sub.closeWindow();	// its File > Close Flowchart
		});
		// The submodel's window is reopened before the whole flowchart is closed.
		SwingUtilities.invokeAndWait(() -> sub.openWindow());
		assertEquals("ok", h.send("CloseFlowchart 2"));
		// Exactly one FlowchartClosed 2 is allowed, so the submodel's own close must not have sent
		// one.
		assertEquals(1, h.received.stream().filter(m -> m.equals("FlowchartClosed 2")).count());
	}
}
