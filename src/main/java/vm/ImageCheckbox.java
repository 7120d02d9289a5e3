package vm;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.net.URL;

public class ImageCheckbox extends ImageLabel {

	public int getDarkness() {
		return darkness;
	}
	public void setDarkness(int darkness) {
		this.darkness = darkness;
	}
	public Image getGrayImage() {
		return grayImage;
	}
	public void setGrayImage(Image image) {
		grayImage = image;
	}

	private boolean state = false;
	protected static final int defaultBorderWidth = 4;
	protected static final Color defaultBorderColor =
							new Color(160, 160, 160);
	private int darkness = 0xffafafaf;
	private Image grayImage = null;

	public ImageCheckbox() {
		super();
		setBorders();
	}
	public ImageCheckbox(String imageURLString) {
		super(imageURLString);
		setBorders();
	}
	public ImageCheckbox(URL imageURL) {
		super(imageURL);
		setBorders();
	}
	public ImageCheckbox(URL imageDirectory, String imageFile) {
		super(imageDirectory, imageFile);
		setBorders();
	}
	public ImageCheckbox(Image image) {
		super(image);
		setBorders();
	}

	public void paint(Graphics g) {
		super.paint(g);
		// The gray image is built once on the first paint and then reused; setting it back to null
		// makes the next paint rebuild it.
		if (grayImage == null)	// Only do it the first time.
			createGrayImage(g);
		drawBorder(state);
	}

	public boolean mouseDown(Event event, int x, int y) {
		state = !state;
		repaint();
		// Returning true marks the click as handled after toggling the state.
		return true;
	}

	/**
	 * Draw a 3D border, raised or sunken depending on the state.
	 */
	private void drawBorder(boolean state) {
		Graphics g = getGraphics();
		g.setColor(getBorderColor());
		// draw3DRect covers w + 1 by h + 1 pixels, so the outer ring is one pixel smaller than the
		// component.
		int x = 0, y = 0, w = getWidth() - 1, h = getHeight() - 1, d = getBorder();
		// Each pass draws one ring inset by a pixel on every side, so a border of 4 gives four
		// nested rectangles, each 2 pixels narrower and shorter.
		for (int i = 0; i < d; i++) {
			// The border is raised while the state is false and sunken while it is true.
			g.draw3DRect(x, y, w, h, !state);
			x++;
			y++;
			w -= 2;
			h -= 2;
		}
		g.dispose();
	}

	/**
	 * Do some things that we might want to do with all varieties of constructors.
	 */
	private void setBorders() {
		setBorder(defaultBorderWidth);
		setBorderColor(defaultBorderColor);
	}

	private void createGrayImage(Graphics g) {
		ImageFilter filter = new GrayFilter(darkness);
		ImageProducer producer = new FilteredImageSource(
								getImage().getSource(), filter);
		grayImage = createImage(producer);
		int border = getBorder();
		if (hasExplicitSize()) {
			// With an explicit size the gray image is prepared at the inner area.
			prepareImage(grayImage, getWidth() - (2 * border),
										getHeight() - (2 * border), this);
		} else {
			prepareImage(grayImage, this);
		}
		super.paint(g);
	}

	public void setState(boolean newState) {
		state = newState;
		repaint();
	}

	public boolean getState() {
		return state;
	}

}
