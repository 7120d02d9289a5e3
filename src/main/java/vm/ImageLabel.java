package vm;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A component that shows an image inside a border of a given width and colour. It adds no mouse
 * listeners; subclasses handle the mouse through mouseDown.
 */
public class ImageLabel extends Canvas {
	private Image image;
	private int border = 0;
	private Color borderColor = Color.black;

	public ImageLabel() {
		this((Image) null);
	}
	public ImageLabel(String imageURLString) {
		this(makeURL(null, imageURLString));
	}
	public ImageLabel(URL imageURL) {
		this(imageURL != null ? Toolkit.getDefaultToolkit().getImage(imageURL) : null);
	}
	public ImageLabel(URL imageDirectory, String imageFile) {
		this(makeURL(imageDirectory, imageFile));
	}
	public ImageLabel(Image image) {
		this.image = image;
		if (image != null) {
			// Wait for the image so that its size is known for the preferred size.
			MediaTracker tracker = new MediaTracker(this);
			tracker.addImage(image, 0);
			try {
				tracker.waitForID(0);
			} catch (InterruptedException ie) {}
		}
	}

	private static URL makeURL(URL dir, String file) {
		try {
			return new URL(dir, file);
		} catch (MalformedURLException mue) {
			System.out.println("ImageLabel: " + mue.getMessage());
			return null;
		}
	}

	/**
	 * Draws the border, then the image inside it: at its own size, or scaled to the inner area
	 * when the size was set explicitly.
	 */
	public void paint(Graphics g) {
		int w = getWidth(), h = getHeight();
		g.setColor(borderColor);
		for (int i = 0; i < border; i++)
			g.drawRect(i, i, w - 1 - 2 * i, h - 1 - 2 * i);
		if (image != null) {
			if (hasExplicitSize())
				g.drawImage(image, border, border, w - 2 * border, h - 2 * border, this);
			else
				g.drawImage(image, border, border, this);
		}
	}

	public Dimension getPreferredSize() {
		if (hasExplicitSize()) return super.getPreferredSize();
		int w = image != null ? Math.max(0, image.getWidth(this)) : 0;
		int h = image != null ? Math.max(0, image.getHeight(this)) : 0;
		return new Dimension(w + 2 * border, h + 2 * border);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public Image getImage() {
		return image;
	}
	public int getBorder() {
		return border;
	}
	public void setBorder(int border) {
		this.border = border;
	}
	public Color getBorderColor() {
		return borderColor;
	}
	public void setBorderColor(Color color) {
		borderColor = color;
	}
	public boolean hasExplicitSize() {
		return isPreferredSizeSet();
	}
}
