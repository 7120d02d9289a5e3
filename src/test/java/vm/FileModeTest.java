/*
 * Runs Flowchart.main in this JVM with "-file 7" and checks that drawing one reservoir writes its
 * equation to 7.txt.
 */
package vm;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * vm.jar started with "-file 7", as FileClient starts it.
 */
public class FileModeTest {
	@Test
	public void flowchartWritesItsEquationsToItsFile() throws Exception {
		File file = new File("7.txt");
		// Removes any file left over so that the check reads fresh output.
		file.delete();
		Flowchart.main(new String[] {"-Dcom.apple.macos.useScreenMenuBar", "=", "false", "-file", "7"});
		HostSocket.draw(HostSocket.view(7), "reservoir", 100, 100, 100, 100);
		assertTrue(new String(Files.readAllBytes(file.toPath())).contains("d/dt (R1) = 0"));
	}
}
