/*
 * Checks parts of the histogram window: the text of the Mean label, MadonnaTable parsing of plain
 * and named tables with its JVX export, and point picking on the colour wheel. table writes text
 * to a temporary file that is deleted at JVM exit. meanText searches a container tree depth-first
 * and returns the first Label whose text starts with "Mean", or null.
 */
package vm;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The histogram window: its summary line, the table files it reads and its colour wheel.
 */
public class HistogramTest {

	static File table(String text) throws Exception {
		File f = File.createTempFile("table", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	@Test
	public void meanLabelKeepsAnExponent() throws Exception {
		HistogramPanel hp = new HistogramPanel(null, null, null);	// test mode, as main opens it
		Frame f = new Frame();
		String[] mean = new String[2];
		EventQueue.invokeAndWait(() -> {
			f.add(hp);
			f.addNotify();
			hp.setDisplayData("12345678 12345680");
			mean[0] = meanText(hp);
			hp.setDisplayData("3.14159");
			mean[1] = meanText(hp);
			f.dispose();
		});
		// The mean of 12345678 and 12345680 is 12345679, shown in exponent form.
		assertEquals("Mean = 1.2345679E7", mean[0]);
		// 3.14159 shows as 3.1415, which is cut off rather than rounded, since rounding would give
		// 3.1416.
		assertEquals("Mean = 3.1415", mean[1]);
	}

	static String meanText(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof Label && ((Label) k).getText().startsWith("Mean")) return ((Label) k).getText();
			String s = k instanceof Container ? meanText((Container) k) : null;
			if (s != null) return s;
		}
		return null;
	}

	@Test
	public void tableWithoutNamesKeepsEveryRowAndPlotsTheLast() throws Exception {
		MadonnaTable t = new MadonnaTable(table("0 1 5\n1 2 6\n2 3 7\n").getPath());
		t.doParse();
		// Column 1 holds each row's second field, and all three rows are kept, so the first row is
		// not taken as names.
		MtColumn c = (MtColumn) t.rawColumns.elementAt(1);
		assertEquals(3, c.numValues);
		assertEquals(1.0, c.valArray[0], 0);
		assertEquals(3.0, c.valArray[2], 0);

		File named = table("TIME X\n0 1\n1 2\n2 3\n");
		MadonnaTable n = new MadonnaTable(named.getPath());
		n.doParse();
		// writeJvxFile returns the path of the file it wrote.
		File jvx = new File(n.writeJvxFile(500, false, "TIME", "[i]", "X"));
		String xml = new String(Files.readAllBytes(jvx.toPath()));
		jvx.delete();
		// The last row "2 3" must appear as the point "2.0 0.0 3.0".
		assertTrue(xml, xml.contains("<p>2.0 0.0 3.0</p>"));
	}

	@Test
	public void colourWheelPicksFromItsOwnCentre() throws Exception {
		ColorWheelChooser cwc = new ColorWheelChooser();
		ColorData data = new ColorData();
		ColorWheel w = new ColorWheel(cwc, data, new MyBrightbar(0, 100, 100), new Label());
		w.setBounds(40, 30, 200, 200);	// not at its parent's corner
		// (100,100) is the centre of the 200×200 wheel in its own coordinates, while the offset
		// bounds put its parent's centre elsewhere; a grey result, with equal red, green and blue,
		// means no hue was picked.
		w.pointplace(100, 100);
		int[] rgb = new int[3];
		data.getcolor(ColorData.BGND, rgb);
		assertTrue(rgb[0] + " " + rgb[1] + " " + rgb[2], rgb[0] == rgb[1] && rgb[1] == rgb[2]);	// no hue at the centre
		cwc.dispose();
	}
}
