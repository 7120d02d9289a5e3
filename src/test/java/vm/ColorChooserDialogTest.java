package vm;

import static org.junit.Assert.*;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Opens the colour chooser from a flowchart window and from the text dialog and drives its area,
 * radio buttons and buttons. Clicks are posted as the events the native peers post, since without
 * a window manager a window's reported screen position can be stale and Robot clicks miss.
 */
public class ColorChooserDialogTest {
	static HostSocket h;
	static ModelWindow mw;
	static PageView pv;

	@BeforeClass
	public static void open() throws Exception {
		h = HostSocket.start();
		h.send("CreateFlowchart 1");
		mw = Madonna.app().docIdToDoc(1).getTopModel().getModelWindow();
		pv = (PageView)mw.contained();
	}

	/** Closes what a failed test left open, so the next one starts clean. */
	@After
	public void closeAll() throws Exception {
		EventQueue.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof ColorChooserDialog || w instanceof UITextDialog) w.dispose();
		});
	}

	/** Runs the menu command on the event thread and returns the dialog it opens. */
	static <T extends Window> T run(final Command cmd, Class<T> cls) throws Exception {
		EventQueue.invokeLater(() -> {
			try { cmd.execute(); } catch (Exception e) { throw new RuntimeException(e); }
		});
		return showing(cls);
	}

	static <T extends Window> T showing(Class<T> cls) throws Exception {
		for (int i = 0; i < 250; i++, Thread.sleep(20))
			for (Window w : Window.getWindows())
				if (cls.isInstance(w) && w.isShowing()) return cls.cast(w);
		throw new AssertionError(cls.getSimpleName() + " did not open");
	}

	static void closed(Window w) throws Exception {
		for (int i = 0; i < 250 && w.isShowing(); i++) Thread.sleep(20);
		assertFalse("dialog still open", w.isShowing());
	}

	/** First component of the class, with the label if one is given. */
	static <T extends Component> T find(Container c, Class<T> cls, String label) {
		for (Component k : c.getComponents()) {
			if (cls.isInstance(k) && (label == null || label.equals(k instanceof Button
					? ((Button)k).getLabel() : ((Checkbox)k).getLabel()))) return cls.cast(k);
			T t = k instanceof Container ? find((Container)k, cls, label) : null;
			if (t != null) return t;
		}
		return null;
	}

	static void post(AWTEvent e) throws Exception {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
		EventQueue.invokeAndWait(() -> {});
	}

	/** Clicks the button or radio button with the label. */
	static void click(Container c, String label) throws Exception {
		Button b = find(c, Button.class, label);
		if (b != null) {
			post(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
		} else {
			Checkbox k = find(c, Checkbox.class, label);
			k.setState(true);
			post(new ItemEvent(k, ItemEvent.ITEM_STATE_CHANGED, label, ItemEvent.SELECTED));
		}
	}

	static void clickArea(ColorChooserDialog d, int x, int y) throws Exception {
		ColorArea area = find(d, ColorArea.class, null);
		post(new MouseEvent(area, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/** Clicks the area at (x, y) with red fixed and returns the colour that point stands for. */
	static Color pick(ColorChooserDialog d, Color from, int x, int y) throws Exception {
		clickArea(d, x, y);
		ColorArea area = find(d, ColorArea.class, null);
		return new Color(from.getRed(), y * 255 / area.getHeight(), x * 255 / area.getWidth());
	}

	static void setBackground(final Color c) throws Exception {
		EventQueue.invokeAndWait(() -> pv.setColor(c));
	}

	@Test
	public void pickThenOkSetsPageBackground() throws Exception {
		setBackground(Color.white);
		ColorChooserDialog d = run(mw.cmd_BackgroundColor, ColorChooserDialog.class);
		Color want = pick(d, Color.white, 200, 100);
		assertEquals(want, d.colorModel.color);
		click(d, "OK");
		closed(d);
		assertEquals(want, pv.getColor());
	}

	@Test
	public void cancelLeavesPageBackground() throws Exception {
		Color old = new Color(10, 20, 30);
		setBackground(old);
		ColorChooserDialog d = run(mw.cmd_BackgroundColor, ColorChooserDialog.class);
		assertEquals(pick(d, old, 50, 200), d.colorModel.color);
		click(d, "Cancel");
		closed(d);
		assertEquals(old, pv.getColor());
	}

	@Test
	public void switchingFixedComponentKeepsColour() throws Exception {
		Color old = new Color(40, 120, 200);
		setBackground(old);
		float hue = Color.RGBtoHSB(40, 120, 200, null)[0];
		ColorChooserDialog d = run(mw.cmd_BackgroundColor, ColorChooserDialog.class);
		click(d, "Hue");
		assertEquals(3, d.colorModel.model);
		assertEquals(old, d.colorModel.color);
		// With hue fixed, a pick changes saturation and brightness only.
		clickArea(d, 100, 150);
		Color picked = d.colorModel.color;
		assertNotEquals(old, picked);
		assertEquals(hue, Color.RGBtoHSB(picked.getRed(), picked.getGreen(), picked.getBlue(), null)[0], 0.01);
		// Black at the zero-brightness edge keeps the fixed hue for the next pick.
		clickArea(d, 0, 150);
		assertEquals(Color.black, d.colorModel.color);
		clickArea(d, 100, 150);
		assertEquals(picked, d.colorModel.color);
		click(d, "OK");
		closed(d);
		assertEquals(picked, pv.getColor());
	}

	@Test
	public void rgbChooserReachesFullComponents() throws Exception {
		ColorNotifier n = new ColorNotifier() {
			public void colorNotifierSetColors(Color bg, Color fore, Color text, Color grid) {}
			public void colorNotifierWindowClosing() {}
		};
		ColorChooser c = new ColorChooser(n, Color.white, Color.black, Color.black, Color.black);
		assertEquals(255, c.selArr[0].getValue());
		c.selArr[1].setValue(250);
		assertEquals(250, c.selArr[1].getValue());
		assertEquals("250", c.selArr[1].tfDec.getText());
		c.dispose();
		ColorChooser plain = new ColorChooser();	// no notifier
		plain.selArr[2].setValue(10);
		assertEquals("0A", plain.selArr[2].tfHex.getText());
		plain.dispose();
	}

	@Test
	public void textDialogSwatchTakesPickedColour() throws Exception {
		UITextDialog td = run(mw.cmd_TextSettings, UITextDialog.class);
		Color from = td.foregroundPanel.getBackground();
		click(td.getContentPane(), "Foreground color");
		ColorChooserDialog d = showing(ColorChooserDialog.class);
		Color want = pick(d, from, 30, 220);
		click(d, "OK");
		closed(d);
		assertEquals(want, td.foregroundPanel.getBackground());
		assertTrue(td.foregroundChanged);
		click(td.getContentPane(), "Cancel");
		closed(td);
	}
}
