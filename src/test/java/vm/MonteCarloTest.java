/*
 * Exercises the Monte Carlo dialog in four tests. The first drives a dialog that the server opens
 * for a document whose host replies are scripted through HostSocket. The other three build their
 * own dialog or MonteCarloBase with no host. The shared dialog d is found once in open(), so only
 * the first test depends on it. Swing work runs on the event thread through invokeAndWait or
 * invokeLater, and windows that appear later are polled for with 25 ms sleeps.
 */
package vm;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Monte Carlo dialog that the host opens for a document, with the parameters the host reports.
 */
public class MonteCarloTest {
	static HostSocket h;
	static MonteCarloDialog d;

	@BeforeClass
	public static void open() throws Exception {
		// Scripts the host's replies for document 1 before it is created: two parameters, birth
		// and death, with values 0.5 and 0.2, which the parameter list assert below depends on.
		h = HostSocket.start();
		h.answer("CountParameters", "2");
		h.answer("ParameterName 1 0", "birth");
		h.answer("ParameterName 1 1", "death");
		h.answer("GetParameter 1 0", "0.5");
		h.answer("GetParameter 1 1", "0.2");
		h.send("CreateFlowchart 1");
		assertEquals("ok", h.send("ShowMonteCarlo 1"));
		// Polls up to 200 times at 25 ms, about five seconds, for a showing dialog; if none
		// appears d stays null and the first test fails on it.
		for (int i = 0; i < 200 && d == null; i++, Thread.sleep(25))
			for (Window w : Window.getWindows()) if (w instanceof MonteCarloDialog && w.isShowing()) d = (MonteCarloDialog) w;
	}

	@Test
	public void runsTheModelWithDrawsInsideTheLimits() throws Exception {
		assertEquals(Arrays.asList("birth", "death"), Arrays.asList(d.paramList.getItems()));
		SwingUtilities.invokeAndWait(() -> {
			d.addButton.doClick();	// birth, selected first
			d.meanTF.setText("1.5");
			d.stdDevTF.setText("0.3");
			d.lowerTF.setText("1");
			d.upperTF.setText("2");
			try {
				// commitEdit moves each field's text into its value, as on a JFormattedTextField;
				// a parse failure is rethrown unchecked because the lambda cannot throw it.
				d.meanTF.commitEdit();
				d.stdDevTF.commitEdit();
				d.lowerTF.commitEdit();
				d.upperTF.commitEdit();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			d.runsTF.setText("20");
			d.histogramCB.setState(true);
			// Empties the record of commands the host received, so afterwards it holds only what
			// the OK click sent.
			h.received.clear();
			d.okButton.doClick();
		});
		List<String> sent = new ArrayList<String>(h.received);
		// Expects pairs: entries 0, 2 … 38 set parameter 0 to a draw strictly inside the limits 1
		// and 2, and entries 1, 3 … 39 are Run 1.
		for (int run = 0; run < 20; run++) {
			double v = Double.parseDouble(sent.get(2 * run).substring("SetParameter 1 0 ".length()));
			assertTrue(v > 1 && v < 2);
			assertEquals("Run 1", sent.get(2 * run + 1));
		}
		// Entry 40, after the last run, puts birth back to the 0.5 the host reported.
		assertEquals("SetParameter 1 0 0.5", sent.get(40));
		HistogramFrame hf = null;
		// Keeps polling until the frame exists, has a panel and the panel holds data; 20 values is
		// one per run.
		for (int i = 0; i < 200 && (hf == null || hf.getHistogramPanel() == null || hf.getHistogramPanel().displayData.size() == 0); i++, Thread.sleep(25))
			for (Frame f : Frame.getFrames()) if (f instanceof HistogramFrame) hf = (HistogramFrame) f;
		assertEquals(20, hf.getHistogramPanel().displayData.size());	// shown once painted
	}

	@Test
	public void fieldsEditTheParameterTheyShow() throws Exception {
		MonteCarloDialog d = new MonteCarloDialog(new Frame(), null);
		SwingUtilities.invokeAndWait(() -> {
			d.addButton.doClick();	// fred
			d.addButton.doClick();	// harry, now current
			d.paramList.select(0);	// the user clicks joe: the selected list falls back to fred
			// AWT List.select fires no ItemEvent, so the event is sent by hand; its item joe
			// differs from the selected list's fred, and the asserts check that the fields follow
			// fred.
			d.itemStateChanged(new ItemEvent(d.paramList, ItemEvent.ITEM_STATE_CHANGED, "joe", ItemEvent.SELECTED));
			d.upperTF.setText("70");
			try {
				d.upperTF.commitEdit();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals("fred", d.selectedList.getSelectedItem());
		assertEquals(70, d.mcb.findParam("fred").upper, 0);
		// harry was never edited, so it keeps 1e99 as its upper limit.
		assertEquals(1e99, d.mcb.findParam("harry").upper, 0);
	}

	@Test
	public void normalDrawsCenterOnTheMean() {
		MonteCarloBase mcb = new MonteCarloBase(null);
		Param p = mcb.findParam("joe");
		p.update(30, 5, 0, 100, mcb.curDist);
		mcb.initParameters();
		double sum = 0;
		// Each run draws one value into p.values, so 4000 draws should average within 0.5 of the
		// mean 30.
		for (int run = 0; run < 4000; run++) mcb.setParameters(run);
		for (Object v : p.values) sum += (Double) v;
		assertEquals(30, sum / 4000, 0.5);
	}

	@Test
	public void anInputErrorKeepsTheDialogOpen() throws Exception {
		MonteCarloDialog d = new MonteCarloDialog(new Frame(), null);
		EventQueue.invokeLater(() -> d.setVisible(true));
		SwingUtilities.invokeAndWait(() -> d.runsTF.setText("abc"));
		// Both setVisible and the click are queued so the test thread stays free to poll for the
		// message box.
		EventQueue.invokeLater(() -> d.okButton.doClick());
		MessageBox mb = null;
		for (int i = 0; i < 200 && mb == null; i++, Thread.sleep(25))
			for (Window w : Window.getWindows()) if (w instanceof MessageBox && w.isShowing()) mb = (MessageBox) w;
		assertEquals("Invalid Number of runs: abc", mb.ta.getText());
		mb.dispose();
		// An empty invokeAndWait returns only after the events queued before it, including those
		// from dispose, have run.
		SwingUtilities.invokeAndWait(() -> {});
		// The dialog stays open with the bad text, so the user can correct it.
		assertTrue(d.isShowing());
		assertEquals("abc", d.runsTF.getText());
		d.dispose();
	}
}
