/*
 * Adapts an image to a fixed indexed palette. setPixels copies every incoming pixel into buf as a
 * default-RGB int, whatever its source color model. imageComplete then replaces each pixel with
 * the palette color nearest to it by squared RGB distance. The rounding error of each pixel is
 * spread to later neighbours. The result is sent to the consumer in one setPixels call.
 */
package vm;

import java.awt.image.ImageFilter;
import java.awt.image.IndexColorModel;

/**
 * An image filter that match an image to a given IndexColorModel.
 *
 * We attempt to do Floyd-Steinberg dithering.
 *
 */

public class IndexFilter extends ImageFilter {

	/**
	 * trgb keeps each palette entry with its alpha bits cleared, and tlen is the palette size.
	 */
	private int tlen;
	private int trgb[];
	private int width, height;


	public IndexFilter(IndexColorModel target) {
		tlen = target.getMapSize();
		trgb = new int[tlen];
		for (int i = 0; i < tlen; i++) {
			trgb[i] = target.getRGB(i) & 0xFFFFFF;
		}
	}

	private int buf[] = null;

	public void setHints(int hints) {
		// The whole image is sent at once from imageComplete, so the consumer can be promised a
		// single top-down pass with complete scanlines.
		consumer.setHints((hints & SINGLEFRAME)
				  | SINGLEPASS
				  | COMPLETESCANLINES
				  | TOPDOWNLEFTRIGHT);
	}

	public void setColorModel(java.awt.image.ColorModel m) {
		consumer.setColorModel(java.awt.image.ColorModel.getRGBdefault());
	}

	public void setDimensions(int w, int h) {
		consumer.setDimensions(w, h);
		// setPixels writes into this buffer, so setDimensions must be called before any pixels
		// arrive.
		buf = new int[w * h];
		width = w;
		height = h;
	}

	public void setPixels(int x, int y, int w, int h,
			      java.awt.image.ColorModel m, byte pix[], int off, int scan) {
		int bo = y * width + x;
		for (int i = 0 ; i < h ; i++) {
			for (int j = 0; j < w; j++) {
				buf[bo + j] = m.getRGB(pix[off + j] & 0xFF);
			}
			off += scan;
			bo += width;
		}
    	}

	public void setPixels(int x, int y, int w, int h,
			      java.awt.image.ColorModel m, int pix[], int off, int scan) {
		int bo = y * width + x;
		for (int i = 0 ; i < h ; i++) {
			for (int j = 0; j < w; j++) {
				buf[bo + j] = m.getRGB(pix[off + j]);
			}
			off += scan;
			bo += width;
		}
	}



	/** The real work. */
	public void imageComplete(int status) {
		// On error or abort the status is passed on and no pixels are sent.
		if ((status == IMAGEERROR) || (status == IMAGEABORTED)) {
			consumer.imageComplete(status);
			return;
		}
		int errR[] = new int[width];
		int errG[] = new int[width];
		int errB[] = new int[width];
		int o = 0;
		for (int y = 0; y < height; y++) {
			int leftR = 0;
			int leftG = 0;
			int leftB = 0;
			int diagR = 0;
			int diagG = 0;
			int diagB = 0;

			for (int x = 0; x < width; x++) {
				// errR, errG and errB hold the error left by the pixel at this column in the
				// previous row.
				int vertR = errR[x];
				int vertG = errG[x];
				int vertB = errB[x];

				int p = buf[o];
				// Error weights are 3/8 left, 3/8 above and 2/8 upper-left; the division truncates.
				int r = (3*leftR + 2*diagR + 3*vertR) / 8 + ((p >> 16) & 0xFF);
				int g = (3*leftG + 2*diagG + 3*vertG) / 8 + ((p >> 8) & 0xFF);
				int b = (3*leftB + 2*diagB + 3*vertB) / 8 + (p & 0xFF);

				int err = Integer.MAX_VALUE;
				int pix = 0;

				// The comparison is strictly less-than, so on ties the lowest palette index wins.
				for (int i = 0; i < tlen; i++) {
					int c = trgb[i];
					int dr = ((c >> 16) & 0xFF) - r;
					int dg = ((c >> 8) & 0xFF) - g;
					int db = (c & 0xFF) - b;
					int e = (dr*dr) + (dg*dg) + (db*db);
					if (e < err) {
						err = e;
						pix = c;
					}
				}

				// The source alpha is kept and only the RGB part is replaced.
				p &= 0xFF000000;
				p |= pix;
				buf[o++] = p;

				// Propagate error to neighbouring pixels.
				errR[x] = leftR = r - ((p >> 16) & 0xFF);
				errG[x] = leftG = g - ((p >> 8) & 0xFF);
				errB[x] = leftB = b - (p & 0xFF);

				// The error above this column becomes the upper-left error for the next column.
				diagR = vertR;
				diagG = vertG;
				diagB = vertB;
			}
		}
		consumer.setPixels(0, 0, width, height,
				   java.awt.image.ColorModel.getRGBdefault(), buf, 0, width);
		consumer.imageComplete(status);
	}


}
