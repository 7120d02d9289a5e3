package vm;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.image.MemoryImageSource;

/**
 * Modal colour chooser. The area picks two components while the one chosen by the radio buttons
 * stays fixed; the strip beside it sets the fixed one and the fields show and edit all six. OK
 * hands the colour to the callback; Cancel, Escape or closing the window drop it.
 */
public class ColorChooserDialog extends Dialog {
	private static final String[] NAMES = {"Red", "Green", "Blue", "Hue", "Saturation", "Brightness"};
	/** Field scale of each component: 0-255 for red, green, blue, degrees for hue, else percent. */
	private static final int[] MAX = {255, 255, 255, 360, 100, 100};

	ColorModel colorModel;
	ColorPanel colorPanel;
	ColorSlider colorSlider;
	private ColorArea colorArea;
	private ColorCallback cb;
	private Checkbox[] fixed = new Checkbox[6];
	private TextField[] fields = new TextField[6];
	private Button okButton = new WideButton("OK");
	private Button cancelButton = new WideButton("Cancel");

	public ColorChooserDialog(Frame owner, ColorCallback cb) {
		super(owner, "Color", true);
		this.cb = cb;
		colorModel = new ColorModel(cb.getColor());
		colorArea = new ColorArea(colorModel, this);
		colorPanel = new ColorPanel(colorModel);
		colorSlider = new ColorSlider();
		GridBagLayout layout = new GridBagLayout();
		GBC c = new GBC(4);
		Panel values = new Panel(layout);
		c.gridwidth = 2;
		values.add(colorPanel, c.cell(0, 0));
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		CheckboxGroup group = new CheckboxGroup();
		for (int k = 0; k < 6; k++) {
			fixed[k] = new Checkbox(NAMES[k], group, k == colorModel.model);
			fields[k] = new TextField(4);
			values.add(fixed[k], c.cell(k + 1, 0));
			values.add(fields[k], c.cell(k + 1, 1));
		}
		Panel btnPanel = new Panel(layout);
		c.setGap(8);
		btnPanel.add(cancelButton, c.cell(0, 0));
		btnPanel.add(okButton, c.cell(0, 1));
		setLayout(layout);
		c.anchor = GridBagConstraints.NORTH;
		add(colorArea, c.bcell(0, 0));
		add(colorSlider, c.bcell(0, 1));
		add(values, c.bcell(0, 2));
		c.gridwidth = 3;
		c.anchor = GridBagConstraints.EAST;
		add(btnPanel, c.bcell(1, 0));
		initValues();
		setResizable(false);
		setBackground(Color.white);
		pack();
		WindowUtils.positionDialog(this);
	}

	/** Component k of the current colour in 0..1. */
	private float t(int k) {
		Color col = colorModel.color;
		return k < 3 ? (k == 0 ? col.getRed() : k == 1 ? col.getGreen() : col.getBlue()) / 255f
				: colorModel.hsb[k - 3];
	}

	/** The current colour with component k set to t in 0..1. */
	private Color with(int k, float t) {
		if (k < 3) {
			Color col = colorModel.color;
			int[] rgb = {col.getRed(), col.getGreen(), col.getBlue()};
			rgb[k] = Math.round(t * 255);
			return new Color(rgb[0], rgb[1], rgb[2]);
		}
		float[] hsb = colorModel.hsb.clone();
		hsb[k - 3] = t;
		return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
	}

	/**
	 * Sets component k. A set hue, saturation or brightness is kept as given rather than recomputed
	 * from the colour, so a hue set on a grey stays.
	 */
	private void set(int k, float t) {
		colorModel.color = with(k, t);
		if (k < 3) colorModel.makeHSB(); else colorModel.hsb[k - 3] = t;
		refresh();
	}

	private void refresh() {
		colorArea.makeImage();
		colorArea.repaint();
		colorPanel.repaint();
		colorSlider.makeImage();
		colorSlider.repaint();
		initValues();
	}

	/** Shows the current colour in the fields. */
	void initValues() {
		for (int k = 0; k < 6; k++) fields[k].setText(String.valueOf(Math.round(t(k) * MAX[k])));
	}

	/** Applies field k if its value changed; bad text is put back. */
	private void edit(int k) {
		try {
			int v = Math.max(0, Math.min(MAX[k], Integer.parseInt(fields[k].getText().trim())));
			if (v != Math.round(t(k) * MAX[k])) set(k, v / (float) MAX[k]);
		} catch (NumberFormatException e) {}
		initValues();
	}

	public boolean handleEvent(Event e) {
		if (e.id == Event.ACTION_EVENT && e.target == okButton) cb.setColor(colorModel.color);
		if (e.id == Event.ACTION_EVENT && (e.target == okButton || e.target == cancelButton)
				|| e.id == Event.WINDOW_DESTROY || e.id == Event.KEY_PRESS && e.key == Event.ESCAPE) {
			dispose();
			return true;
		}
		for (int k = 0; k < 6; k++) {
			if (e.target == fixed[k] && e.id == Event.ACTION_EVENT) {
				colorModel.model = k;
				refresh();
				return true;
			}
			if (e.target == fields[k] && (e.id == Event.ACTION_EVENT || e.id == Event.LOST_FOCUS)) {
				edit(k);
				return true;
			}
		}
		return super.handleEvent(e);
	}

	/** Vertical strip over the fixed component, 0 at the top as in the area; a click or drag sets it. */
	class ColorSlider extends Canvas {
		private Image image;

		ColorSlider() {
			makeImage();
		}

		public Dimension getPreferredSize() {
			return new Dimension(20, 256);
		}

		void makeImage() {
			int[] px = new int[256];
			for (int i = 0; i < 256; i++) px[i] = with(colorModel.model, i / 255f).getRGB();
			image = createImage(new MemoryImageSource(1, 256, px, 0, 1));
		}

		public void update(Graphics g) {
			paint(g);
		}

		public void paint(Graphics g) {
			Dimension d = getSize();
			g.drawImage(image, 0, 0, d.width, d.height, null);
			int y = Math.round(t(colorModel.model) * (d.height - 1));
			g.setColor(Color.white);
			g.drawRect(0, y - 1, d.width - 1, 2);
			g.setColor(Color.black);
			g.drawRect(0, y - 2, d.width - 1, 4);
		}

		public boolean mouseDown(Event e, int x, int y) {
			return mouseDrag(e, x, y);
		}

		public boolean mouseDrag(Event e, int x, int y) {
			int h = getSize().height - 1;
			set(colorModel.model, Math.max(0, Math.min(h, y)) / (float) h);
			return true;
		}
	}
}
