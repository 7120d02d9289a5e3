package vm;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * <p>Title: CloudInfo</p>
 * <p>Description: Describe how a cloud should be displayed</p>
 */

public class CloudInfo extends PageEntry {

  private int xpos;
  private int ypos;

  /**
   * Reads x then y, in the same order save writes them after the "Cloud" tag. The tag itself is
   * not read here.
   */
  public CloudInfo(ModelInfo modelInfo, ModelInputStream mis) throws Exception {
    super(modelInfo);
    xpos = mis.readInt();
    ypos = mis.readInt();
    loadPE(mis, null);
  }

  public CloudInfo(Document doc, Point loc) {
    super(doc);
    xpos = loc.x;
    ypos = loc.y;
  }

  public CloudInfo(ModelInfo modelInfo, int x, int y) {
    super(modelInfo);
    xpos = x;
    ypos = y;
  }

  private CloudInfo(CloudInfo ci) {
    super(ci);
    xpos = ci.xpos;
    ypos = ci.ypos;
  }

  public PageEntry newCopy() {
    return new CloudInfo(this);
  }

  /**
   * isCloud
   *
   * @return boolean
   */
  public boolean isCloud() {
    return true;
  }

  /**
   * isMovable
   *
   * @return boolean
   */
  public boolean isMovable() {
    return false;
  }

  /**
   * canImportImage
   *
   * @return boolean
   */
  public boolean canImportImage() {
    return false;
  }

  /**
   * render
   *
   * @param bg Graphics
   * @param topLayer boolean
   */
  public void render(Graphics bg, boolean topLayer) { // render background or top layer
    // Only the top-layer pass draws anything. The background pass leaves clouds out.
    if (topLayer) {

      bg.setColor(selected() ? Cn.selectColor : Cn.reservoirColor);
      Rectangle r = getBounds();
      bg.fillRect(r.x, r.y, r.width, r.height);
      bg.setColor(Color.white);
      int s = r.width / 4;
      bg.drawArc(r.x + s, r.y + s, s, s, 0, 360);
      bg.drawArc(r.x + s * 2, r.y + s, s, s, 0, 360);
    }
  }

  /**
   * translate
   *
   * @param x int
   * @param y int
   */
  public void translate(int x, int y) {
    // The stored centre has to move too, because calcBounds is built from it.
    xpos += x;
    ypos += y;
    super.translate(x, y);
  }

  /**
   * calcBounds
   *
   * @return Rectangle
   */
  protected Rectangle calcBounds() {
    // This is a fixed 16x16 box centred on (xpos, ypos).
    return new Rectangle(xpos - 8, ypos - 8, 16, 16);
  }

  /**
   * save
   *
   * @param ps ObjectOutputStream
   * @throws Exception
   */
  public void save(ObjectOutputStream ps) throws Exception {
    // Written as tag, x, y, then base data. The stream constructor expects the same order.
    ps.writeObject("Cloud");
    ps.writeInt(xpos);
    ps.writeInt(ypos);
    super.save(ps);
  }

  /**
   * saveMe
   *
   * @param bw BufferedWriter
   * @throws IOException
   * @throws Exception
   */
  public void saveMe(BufferedWriter bw) throws IOException, Exception {
    // The text form writes the base fields before Pos, the reverse of the binary save.
    bw.write("<CloudInfo>\n");
    super.saveMe(bw);
    bw.write("<Pos> " + xpos + " " + ypos + " </Pos>\n");
    bw.write("</CloudInfo>\n");
  }

  /**
   * A cloud can never be deleted.
   *
   * @return boolean
   */
  public boolean canDelete() {
    return false;
  }

}
