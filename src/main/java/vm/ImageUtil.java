/*
 * Loads images fully before use. prepareImage first remaps the image to the screen's indexed
 * palette when the default toolkit has one. It then starts loading and polls an Observer, which
 * collects status flags, until the image is complete, fails, or 10 seconds pass. ImageData holds
 * an image's pixels as bytes so it can be serialized and rebuilt.
 */
package vm;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.Serializable;

public class ImageUtil {
	public static Image prepareImage(Image image) throws Exception {
		Toolkit t = Toolkit.getDefaultToolkit();
		if (indexFilter != null) {
			image = t.createImage(new FilteredImageSource(
				image.getSource(), indexFilter));
		}
		Observer obs = new Observer();
		// Passing -1, -1 asks for the natural size. A true result means the image is already
		// complete, so the wait loop is skipped.
		if (t.prepareImage(image, -1, -1, obs) == false) {
			long timeout = System.currentTimeMillis() + 10000L;
			for (;;) {
				if (System.currentTimeMillis() >= timeout)
					throw new Exception("Image loading timed out " +
											"(image may be too large)");
				try {
					synchronized (obs) {
						// The short timed wait means a notify sent before this thread starts
						// waiting delays the loop by at most 100 ms. The loop then checks the
						// timeout and done() again.
						obs.wait(100);
					}
				} catch (InterruptedException e) {
				}
				if (obs.done()) {
					break;
				}
			}
			// Reaching this point with ok() false means done() became true through the ERROR flag.
			if (!obs.ok()) {
				throw new Exception("Image loading failed (status=0x" +
									Integer.toHexString(obs.getStatus()) + ")");
			}
		}
		return image;
	}



	private static IndexFilter indexFilter;

	static {
		java.awt.image.ColorModel m =
					Toolkit.getDefaultToolkit().getColorModel();
		indexFilter = (m instanceof IndexColorModel) ?
				new IndexFilter((IndexColorModel)m) : null;
	}

	private static class Observer implements ImageObserver {
		public boolean imageUpdate(Image i, int flags,
									int x, int y, int w, int h)
		{
			status |= flags;
			if (done()) {
				synchronized (this) {
					notify();
				}
				// Returning false tells the image producer that this observer needs no further
				// updates.
				return false;
			} else {
				return true;
			}
		}

		public int getStatus() {
			return status;
		}

		public boolean ok() {
			// All three flags are required. A status holding only WIDTH and HEIGHT still counts as
			// not loaded.
			return (status & (WIDTH | HEIGHT | ALLBITS)) == (WIDTH | HEIGHT | ALLBITS);
		}

		public boolean done() {
			return ok() || (status & ERROR) != 0;
		}

		private int status = 0;
	}
	
	/** A class to allow Serializing images, which isn't built in.
	 */
	public static class ImageData implements Serializable {
	    public ImageData(Image img) throws Exception {
	        width = img.getWidth(null);
	        height = img.getHeight(null);
	        PixelGrabber pg =
	            new PixelGrabber(img, 0, 0, width, height, true);
	        // The width and height come from getWidth(null) and getHeight(null), so the image must
	        // already be loaded, as prepareImage ensures.
	        if (!pg.grabPixels())
	            throw new Exception("Error grabbing pixels");
	        int[] buf = (int[])pg.getPixels();
	        // Each ARGB pixel becomes 4 bytes, most significant first.
	        data = new byte[buf.length * 4];
	        for (int i = 0, j = 0; i < buf.length; i++) {
	            int pixel = buf[i];
	            data[j++] = (byte) (pixel >>> 24);
	            data[j++] = (byte) (pixel >>> 16);
	            data[j++] = (byte) (pixel >>> 8);
	            data[j++] = (byte) (pixel >>> 0);
	        }
	    }
	    public Image getImage() {
	        // This reverses the constructor and expects data to hold 4 × width × height bytes. For
	        // example, the bytes 0x80, 0xFF, 0x00, 0x00 rebuild the pixel 0x80FF0000.
	        int[] buf = new int[width*height];
	        for (int i = 0, j = 0; i < buf.length; i++) {
	            int pixel = (data[j++] & 0xff) << 24;
	            pixel |= (data[j++] & 0xff) << 16;
	            pixel |= (data[j++] & 0xff) << 8;
	            pixel |= (data[j++] & 0xff);
	            buf[i] = pixel;
	        }
	        return Toolkit.getDefaultToolkit().createImage(
	            new MemoryImageSource(
	                width, height, buf, 0, width));
	    }
	    private int width, height;
	    private byte[] data;
	    private static final long serialVersionUID = -2615853111496045167L;
	}
}
