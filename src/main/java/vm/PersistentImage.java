/*
 * Loads an image from a file's raw bytes or from an object stream, then forces its width and
 * height into optional minimum and maximum sizes. Raw bytes are kept when they are available, so
 * save writes the encoded form as an ImageSource. An image without bytes is written as an
 * ImageUtil.ImageData instead. The stream constructor reads back exactly one object of either
 * kind, mirroring save.
 */
package vm;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * PersistentImage simplifies the tedious process of saving Images in such a
 * way that they can be shared between serialized objects.
 */
public class PersistentImage {
  public PersistentImage(File file, Dimension minSize, Dimension maxSize)
      throws Exception {
    // The array is sized from the file length, and readFully either fills it completely or throws.
    source = new byte[(int) file.length()];
    FileInputStream fs = new FileInputStream(file);
    try {
      new DataInputStream(fs).readFully(source);
    } finally {
      // The stream is closed in finally so that a failed read does not leave the file open.
      fs.close();
    }
    image = Toolkit.getDefaultToolkit().createImage(source);
    adjustImageSize(minSize, maxSize);
  }

  public PersistentImage(ObjectInputStream os, Dimension minSize,
      Dimension maxSize) throws Exception {
    Object obj = os.readObject();
    if (obj instanceof ImageSource) {
      source = ((ImageSource) obj).getSource();
      image = Toolkit.getDefaultToolkit().createImage(source);
    }
    else {
      image = ((ImageUtil.ImageData) obj).getImage();
    }
    adjustImageSize(minSize, maxSize);
  }

  public Image getImage() {
    return image;
  }

  public void save(ObjectOutputStream os) throws Exception {
    if (source != null) {
      os.writeObject(new ImageSource(source));
    }
    else {
      os.writeObject(new ImageUtil.ImageData(image));
    }
  }

  private void adjustImageSize(Dimension minSize, Dimension maxSize) throws
      Exception {
    image = ImageUtil.prepareImage(image);
    int oldw = image.getWidth(null);
    int oldh = image.getHeight(null);
    int w = oldw;
    int h = oldh;
    // Each axis is clamped on its own, so the aspect ratio may change. For example, a 40x300 image
    // with min 50x50 and max 200x200 becomes 50x200. Max is applied after min, so max wins if the
    // two conflict.
    if (minSize != null) {
      if (w < minSize.width) {
        w = minSize.width;
      }
      if (h < minSize.height) {
        h = minSize.height;
      }
    }
    if (maxSize != null) {
      if (w > maxSize.width) {
        w = maxSize.width;
      }
      if (h > maxSize.height) {
        h = maxSize.height;
      }
    }
    // The image is only rescaled and prepared again when a clamp actually changed a dimension.
    if (w != oldw || h != oldh) {
      image = image.getScaledInstance(w, h, Image.SCALE_SMOOTH);
      image = ImageUtil.prepareImage(image);
    }
  }

  private byte[] source = null;
  private Image image = null;

  /**
   * Holds the raw encoded image bytes so that the image can be serialized
   * without serializing AWT objects.
   */
  private static class ImageSource implements Serializable {
    public ImageSource(byte[] src) {
      source = src;
    }

    public byte[] getSource() {
      return source;
    }

    private byte[] source;
  }

}
