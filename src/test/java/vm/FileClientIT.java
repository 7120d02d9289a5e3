/*
 * Runs FileClient against real server processes and against its equation window's reads of
 * "<id>.txt". started sends CreateFlowchart, takes the newest entry of documents as a thread array
 * whose first element is the starter thread, and polls up to 200 × 25 ms = 5 s for that thread's
 * process. Open descriptors are counted through /proc/self/fd.
 */
package vm;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * FileClient starting vm.jar processes (so it runs after the package phase, from target/).
 */
public class FileClientIT {
	static Process started(FileClient fc) throws Exception {
		fc.actionPerformed(new ActionEvent(fc, 0, "CreateFlowchart"));
		// documents holds Thread arrays: element 0 starts the process and element 1 is the
		// equation window.
		FileClient.StartServerThread sst = (FileClient.StartServerThread) ((Thread[]) fc.documents.lastElement())[0];
		for (int i = 0; i < 200 && sst.proc == null; i++) Thread.sleep(25);
		return sst.proc;
	}

	@Test
	public void equationWindowClosesTheFileAfterEachRead() throws Exception {
		File file = new File("8.txt");
		Files.write(file.toPath(), "a = 1\n".getBytes());
		FileClient fc = new FileClient();
		FileClient.EquationWindow window = new FileClient.EquationWindow(fc, fc, 8);
		window.start();
		Thread.sleep(3500);	// three reads, one a second
		window.interrupt();
		window.f.dispose();
		long open = 0;
		for (File fd : new File("/proc/self/fd").listFiles())
			try { if (Files.readSymbolicLink(fd.toPath()).endsWith(file.getName())) open++; } catch (Exception gone) {}
		file.delete();
		assertEquals("a = 1\n", window.ta.getText());
		assertEquals(0, open);
	}

	@Test
	public void closeFlowchartEndsTheNewestProcessAndWindow() throws Exception {
		FileClient fc = new FileClient();
		Process first = started(fc), second = started(fc);
		FileClient.EquationWindow window = (FileClient.EquationWindow) ((Thread[]) fc.documents.lastElement())[1];
		Thread.sleep(3000);
		assertTrue(first.isAlive() && second.isAlive());
		// CloseFlowchart acts on the newest flowchart: the second process ends and its window is
		// no longer displayable, while the first process stays alive.
		fc.actionPerformed(new ActionEvent(fc, 0, "CloseFlowchart"));
		assertTrue(second.waitFor(10, TimeUnit.SECONDS));
		assertFalse(window.f.isDisplayable());
		assertTrue(first.isAlive());
		fc.actionPerformed(new ActionEvent(fc, 0, "CloseFlowchart"));
		assertTrue(first.waitFor(10, TimeUnit.SECONDS));
	}
}
