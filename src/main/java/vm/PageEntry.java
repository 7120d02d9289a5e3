package vm;

import JEngine.ParseException;
import JEngine.Parser;
import JEngine.Token;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base class for objects on the page : point, flow, reservoir, model
 */
abstract class PageEntry
{
  protected PageEntry(Document doc)
  {
    if (doc == null) throw new NullPointerException("null document");
    this.doc = doc;
  }

  protected PageEntry(ModelInfo model)
  {
    // The document is set before the entry is registered with the model.
    this(model.getDocument());
    model.addEntry(this);
  }

  protected PageEntry(PageEntry src)
  {
    // links and aliases are not copied; the copy starts with empty vectors.
    doc = src.doc;
    isAliasTo = src.isAliasTo;
    entryName = src.entryName; // note: may be overwritten later
  }

  public void setDocument(Document doc)
  {
    if (doc == null) throw new NullPointerException("null document");
    this.doc = doc;
  }

  protected abstract Rectangle calcBounds();

  /** Used to set image prefix appropriate to icon. */
  protected String imagePrefix()
  {
    return null;
  }

  public boolean select(boolean set)
  {
    // Returns false when nothing changes. Cached bounds are cleared and the label's flag is kept
    // in step.
    if (set == isSelected) return false;
    bounds = null;
    isSelected = set;
    if (nameEntry != null) nameEntry.isSelected = set;
    return true;
  }

  public abstract PageEntry newCopy();

  public PageEntry newCopyMap(Hashtable map)
  {
    PageEntry dup = newCopy();
    map.put(this, dup);
    return dup;
  }

  public void connectLinks(Hashtable items) throws Exception
  {
    // An id of zero means no link. Ids are looked up as Integer keys, and a missing target aborts
    // the load with an exception.
    if (aliasToId != 0)
    {
      isAliasTo = (PageEntry) items.get(new Integer(aliasToId));
      if (isAliasTo == null) throw new Exception("original not found");
      isAliasTo.aliases.addElement(this);
      // The alias shares its original's name, so renames and deletes act on one name table entry.
      entryName = isAliasTo.entryName;
    }
    if (nameEntryId != 0)
    {
      nameEntry = (TextInfo) items.get(new Integer(nameEntryId));
      if (nameEntry == null) throw new Exception("label not found");
      nameEntry.owner = this;
    }
  }

  public PageEntry checkEquations()
  {
    // by default, entries don't have equations
    // should not throw exceptions
    return null;
  }

  public void writeEquations(LineCounterPrintWriter pw, int level) {}

  public void writeEquations(ByteArrayOutputStream os, LineCounterPrintWriter pw, int level)
  {
    // Flush first so buffered text is counted in os.size(). When nothing is written, the offset,
    // length and end line keep their previous values.
    pw.flush();
    eqnStartLine = pw.getLineCount(); 
    int off = os.size();
    writeEquations(pw, level);
    pw.flush();
    int len = os.size() - off;
    if (len > 0)
    {
      eqnOffset = off;
      eqnLength = len;
      eqnEndLine = pw.getLineCount(); 
    }
  }

  protected void writeIndent(PrintWriter pw, int level)
  {
    for (int i = 0; i < level; i++)
      pw.print("   ");
  }

  public int getEqnStartLine()
  {
    return eqnStartLine;
  }

  public int getEqnEndLine()
  {
    return eqnEndLine;
  }

  public int getEqnOffset()
  {
    return eqnOffset;
  }

  public int getEqnLength()
  {
    return eqnLength;
  }

  public PageEntry findIconFromEquations(int off)
  {
    // The range is half-open. The initial -1/0 pair matches no offset.
    return (off >= eqnOffset && off < eqnOffset + eqnLength) ? this : null;
  }

  protected boolean canDropEntry(PageEntry pe)
  {
    // by default, only aliases of this entry's original can be dropped
    return pe.isAliasTo == getOriginal();
  }

  protected boolean dropEntry(ModelInfo source, PageEntry pe)
  {
    // moves pe's connectors onto this entry, then deletes pe
    mergeConnectors(pe);
    pe.delete(source);
    return false;
  }

  public boolean canDropEntries(Vector entries)
  {
    for (int i = 0; i < entries.size(); i++)
    {
      PageEntry pe = (PageEntry) entries.elementAt(i);
      if (canDropEntry(pe))
        return true;
    }
    return false;
  }

  public void dropEntries(ModelInfo source, Vector entries)
  {
    boolean modify = false;
    boolean equationsChanged = false;

    for (int i = 0; i < entries.size(); i++)
    {
      PageEntry pe = (PageEntry) entries.elementAt(i);
      if (canDropEntry(pe))
      {
        if (dropEntry(source, pe))
          equationsChanged = true;
        modify = true;
      }
    }

    if (modify)
    {
      // dropEntry's result decides the argument. The default dropEntry returns false.
      getDocument().setModify(equationsChanged);
    }
  }

  public boolean canAlign() { return true; }

  public void open(ModelWindow w) {}

  public void damage()
  {
    ModelInfo m = doc.findParentModel(this);
    if (m != null)
    {
      ModelWindow w = m.getModelWindow();
      if (w != null)
        ((PageView) w.contained()).damage(this);
    }
  }

  public void renderHandles(Graphics bg)
  {
  }

  public void movePoint(int whichPoint, int x, int y)
  {
  }

  public boolean renderSelect(boolean on, PageView view)
  {
    // the underlying entry (currently models only) will
    // generate the select rectangle, so here we just return false
    return false;
  }

  public abstract void render(Graphics bg, boolean topLayer);

  public void align(int where, int side)
  {
    // Any side other than the four align codes translates by zero, which still clears bounds and
    // readjusts links.
    Rectangle r = getBounds();
    int dx = 0, dy = 0;
    switch (side)
    {
      case Cn.ACT_ALIGN_LEFT:
        dx = where - r.x;
        break;
      case Cn.ACT_ALIGN_RIGHT:
        dx = where - (r.x + r.width);
        break;
      case Cn.ACT_ALIGN_BOT:
        dy = where - (r.y + r.height);
        break;
      case Cn.ACT_ALIGN_TOP:
        dy = where - r.y;
        break;
      default:
        break;
    }
    translate(dx, dy); // will reposition the underlying entry
  }

  // nearest multiple of step to val (val itself counts as left when it is a multiple)
  private int findClosestGrid(int step, int val)
  {
    // step must be positive; with 0 the loop never ends for positive val. Ties go right. For val
    // at or below 0 the result is 0.
    int left = 0;
    int right = 0;
    for (int i = 0; i < val; i += step)
      left = i;
    right = left + step;
    if (val - left < right - val)
      return left;
    return right;
  }

  public void snapToGrid(PageView view)
  {
    int step = Madonna.app().getGridSpacing();
    Rectangle r = getBounds();

    // horizontally, snap whichever edge is nearer to a grid line
    int closestLeft = findClosestGrid(step, r.x);
    int closestRight = findClosestGrid(step, r.x + r.width);
    int leftFromGrid = Math.abs(closestLeft - r.x);
    int rightFromGrid = Math.abs(closestRight - (r.x + r.width));
    // On equal distance the right edge is snapped. Below, the bottom edge wins a tie the same way.
    if (leftFromGrid < rightFromGrid)
      alignObj(view, closestLeft, Cn.ACT_ALIGN_LEFT);
    else
      alignObj(view, closestRight, Cn.ACT_ALIGN_RIGHT);

    // vertically, likewise
    int closestTop = findClosestGrid(step, r.y);
    int closestBottom = findClosestGrid(step, r.y + r.height);
    int topFromGrid = Math.abs(closestTop - r.y);
    int bottomFromGrid = Math.abs(closestBottom - (r.y + r.height));
    if (topFromGrid < bottomFromGrid)
      alignObj(view, closestTop, Cn.ACT_ALIGN_TOP);
    else
      alignObj(view, closestBottom, Cn.ACT_ALIGN_BOT);
  }

  public int findLayer(int x, int y)
  {
    return getBounds().contains(x, y) ? 2 : 0;
  }

  public int findHandle(Point pt) { return 0; }

  public void saveMe(BufferedWriter bw) throws IOException, Exception
  {
    bw.write("<PageEntry>\n");
    bw.write("<Id> " + uniqueId + " </Id>\n");
    if (nameEntry != null)
      bw.write("<NameEntry> " + nameEntry.uniqueId + " </NameEntry>\n");
    if (isAliasTo != null)
      bw.write("<AliasTo> " + isAliasTo.uniqueId + " </AliasTo>\n");
    if (foregroundColor != null)
		  bw.write("<ForegroundColor> " + foregroundColor.getRed() + " " +
        foregroundColor.getGreen() + " " + foregroundColor.getBlue() +
        " </ForegroundColor>\n");
    if (backgroundColor != null)
		  bw.write("<BackgroundColor> " + backgroundColor.getRed() + " " +
        backgroundColor.getGreen() + " " + backgroundColor.getBlue() +
        " </BackgroundColor>\n");
    bw.write("</PageEntry>\n");
  }

  public void save(ObjectOutputStream ps) throws Exception
  {
    ps.writeInt(uniqueId);
    // Zero stands for "no label" or "no alias", so any entry referenced here needs a nonzero
    // uniqueId.
    ps.writeInt(nameEntry != null ? nameEntry.uniqueId : 0);
    ps.writeInt(isAliasTo != null ? isAliasTo.uniqueId : 0);
    ps.writeBoolean(importedImage != null);
    if (importedImage != null)
      importedImage.save(ps);
  }

  protected void loadPE(ModelInputStream mis, String name) throws Exception
  {
    // The read order must mirror save(): id, label id, alias id, image flag, image. Streams below
    // version 8 carry an extra boolean and an extra object, which are read and discarded.
    uniqueId = mis.readInt();
    nameEntryId = mis.readInt();
    if (mis.getVersion() < 8) mis.readBoolean();
    aliasToId = mis.readInt();
    if (mis.getVersion() < 8) mis.readObject();
    if (mis.readBoolean())
    {
      calcMinMaxIconSizes();
      try
      {
        // If loading fails, the entry is left without an imported image and only the error is
        // printed.
        importedImage = new PersistentImage(mis, minIconSize, maxIconSize);
      }
      catch (Exception ex)
      {
        // nothing to propagate too high - just log
        System.out.println(name + ": " + ex);
      }

    }
    // Only originals register the name. Aliases take it from their original in connectLinks.
    if (name != null && aliasToId == 0)
    {
      entryName = name;
      doc.getNameTable().add(name);
    }
  }

  public void renderHighlight(Graphics bg, Color color, int x, int y,
    boolean turnon)
  {
    Rectangle rect = getBounds();
    // XOR mode means that drawing the same rectangle again erases it.
    bg.setXORMode(Color.white);
    bg.setColor(Color.black);
    bg.drawRect(rect.x, rect.y, rect.width, rect.height);
  }

  /** Lists the non-bundle connectors leaving and/or entering the original
    * entry and each of its aliases.
    */
  public Vector listAllConnectors(boolean from, boolean to)
  {
    // This visits the original first, then each entry in its aliases vector; the break gives
    // do-while behaviour.
    PageEntry pe = getOriginal();
    Enumeration ae = pe.aliases.elements();
    Vector connectors = new Vector();
    for (;;)
    {
      for (int i = 0; i < pe.links.size(); i++)
      {
        Connector con = (Connector) pe.links.elementAt(i);
        if ((from && con.fromPe == pe || to && con.toPe == pe) && !con.isBundle())
          connectors.addElement(con);
      }
      if (! ae.hasMoreElements()) break;
      pe = (PageEntry) ae.nextElement();
    }
    return connectors;
  }

  public Hashtable listRequiredInputs()
  {
    // entries with an arc into this one, keyed by lower-case LHS name
    Hashtable inputs = new Hashtable();
    // Keys are lower-case, so two source entries whose names differ only in case share one key.
    Vector connectors = listAllConnectors(false, true); // looks at origin's aliases too
    for (int i = 0; i < connectors.size(); i++)
    {
      Connector con = (Connector) connectors.elementAt(i);
      if (con.isArc())
        inputs.put(con.fromPe.nameLHS().toLowerCase(), con.fromPe);
    }
    return inputs;
  }

  private Frame getParentFrame()
  {
    return new Frame();
  }

  public void checkFormula()
  {
  }

  public Hashtable listOptionalInputs()
  {
    // return any global variables that may have been set
    ModelInfo modelInfo = doc.getTopModel();
    Hashtable optionalInputs = new Hashtable();
    Vector globalsList = modelInfo.getGlobalsList();
    for (int i = 0; i < globalsList.size(); i++)
    {
      String str = (String) globalsList.elementAt(i);
      // The value is the string "globals", not a PageEntry, which is why the checkRequiredInputs
      // comment allows either.
      optionalInputs.put(str.toLowerCase(), "globals");
    }
    return optionalInputs;
  }

  public PageEntry copy() {return null;}

  public Point getCenter()
  {
    Rectangle rect = getBounds();
    return new Point(rect.x + rect.width / 2, rect.y + rect.height / 2);
  }

  public Rectangle getBounds()
  {
    if (bounds == null)
      bounds = calcBounds();
    // A copy is returned so callers can modify it without touching the cache.
    return new Rectangle(bounds);
  }

  public boolean selected()
  {
    return isSelected;
  }

  public boolean isCloud()
  {
    return false;
  }

  public boolean isModel()     { return this instanceof ModelInfo; }
  public boolean isConverter() { return this instanceof ConverterInfo; }
  public boolean isText()      { return this instanceof TextInfo; }
  public boolean isArc()       { return this instanceof ArcInfo; }
  public boolean isFlow()      { return this instanceof FlowInfo; }
  public boolean isReservoir() { return this instanceof ReservoirInfo; }
  public boolean isMovable()   { return true; }

  /** Clears the cached bounds and readjusts links; subclasses
    * move the entry itself.
    */
  public void translate(int dx, int dy)
  {
    bounds = null;
    readjustLinks();
  }

  public void translate(PageView view, int dx, int dy)
  {
    // Damage is repeated for the same reason: one call covers the old area and one the new.
    view.damage(this);
    translate(dx, dy);
    view.damage(this);
  }

  public void damageAll()
  {
    PageEntry pe = getOriginal();
    Enumeration ae = pe.aliases.elements();
    for (;;)
    {
      pe.damage();
      if (!ae.hasMoreElements()) break;
      pe = (PageEntry) ae.nextElement();
    }
  }

  public void alignObj(PageView view, int where, int side)
  {
    // Bounds are taken before aligning so the label can be moved by the same dx and dy as the
    // entry.
    Rectangle oldBounds = getBounds();
    // Damaging before and after repaints both the old and the new area.
    view.damage(this); // in case size changes
    align(where, side);
    bounds = null;
    view.damage(this);

    if (nameEntry != null)
    {
      Rectangle newBounds = getBounds();
      int dx = newBounds.x - oldBounds.x;
      int dy = newBounds.y - oldBounds.y;
      view.damage(nameEntry);
      nameEntry.translate(dx, dy);
      view.damage(nameEntry);
    }
    readjustLinks();
  }

  // original lock setting
  public boolean lockPosition = false;

  public PageEntry getOriginal()
  {
    PageEntry pe;
    // This follows the alias chain to its root. The chain must end, or this loop never returns.
    for (pe = this; pe.isAliasTo != null; pe = pe.isAliasTo)
      ;
    return pe;
  }

  /** true if an ArcInfo points from this entry (or one of its aliases)
    * to to or to an alias of to
    */
  public boolean connectedTo(PageEntry to)
  {
    for (int i = 0; i < links.size(); i++)
    {
      Connector con = (Connector) links.elementAt(i);
      // to is compared with the far end's original, so a match needs to be an original.
      if (con.isArc() && con.fromPe == this && con.toPe.getOriginal() == to)
        return true;
    }
    for (int i = 0; i < aliases.size(); i++)
      if (((PageEntry) aliases.elementAt(i)).connectedTo(to))
        return true;
    return false;
  }

  /** true if this =pe, or any object with an arc pointing to this one
    * with a depends on pe
    */
  public boolean dependsOn(PageEntry pe)
  {
    if (this == pe)
      return true;
    for (int i = 0; i < links.size(); i++)
    {
      Connector con = (Connector) links.elementAt(i);
      // Walks back along incoming arcs through originals. Each alias's incoming arcs are searched
      // as well.
      if (con.isArc() && con.toPe == this && con.fromPe.getOriginal().dependsOn(pe))
        return true;
    }
    for (int i = 0; i < aliases.size(); i++)
      if (((PageEntry) aliases.elementAt(i)).dependsOn(pe))
        return true;
    return false;
  }

  public boolean canMove()
  {
    return !lockPosition;
  }

  public boolean canDelete()
  {
    if (isAliasTo != null)
    {
      for (int i = 0; i < links.size(); i++)
      {
        Connector con = (Connector) links.elementAt(i);
        // An alias with a connector to or from a model cannot be deleted.
        if (con.fromPe.isModel() || con.toPe.isModel())
          return false;
      }
    }
    return true;
  }

  /** Deletes this entry together with its label, its aliases and its
    * connectors; returns true if this entry was an original.
    */
  public boolean delete(ModelInfo parentModel)
  {
    // An alias only unhooks from its original. Only an original removes the shared name from the
    // table.
    if (isAliasTo != null)
    {
      isAliasTo.aliases.removeElement(this);
    }
    else if (entryName != null)
    {
      doc.getNameTable().remove(entryName);
    }
    if (nameEntry != null)
      nameEntry.delete(parentModel);
    // Each alias's delete removes itself from this vector, which is what lets this loop end. Each
    // alias is deleted in its own parent model.
    while (! aliases.isEmpty())
    {
      PageEntry pe = (PageEntry) aliases.lastElement();
      pe.delete(parentModel.doc.findParentModel(pe));
    }
    // A copy is iterated so that changes to links during connector deletion cannot skip elements.
    Vector links2 = (Vector) links.clone();
    for (int i = 0; i < links2.size(); i++)
      ((Connector) links2.elementAt(i)).delete(parentModel);
    // This must come before removal from localEntries, because damage() locates the window through
    // findParentModel(this).
    damage(); // make certain that linked entities are erased
    parentModel.localEntries().removeElement(this);
    // isAliasTo is not cleared above, so this still reports whether the entry was an original.
    return isAliasTo == null;
  }

  public void drawQuestion(Graphics bg, int x, int y)
  {
    drawCenteredString(bg, x, y, "?", qFont);
  }

  public void drawCenteredString(Graphics bg, int x, int y, String str)
  {
    drawCenteredString(bg, x, y, str, sFont);
  }

  private void drawCenteredString(Graphics g, int x, int y,
                                  String str, Font font)
  {
    Color old_color = g.getColor();
    g.setColor(Color.white);
    g.setFont(font);
    FontMetrics fm = g.getFontMetrics();
    // Centres horizontally by half the text width and drops the baseline by half the ascent. The
    // colour is restored but the font is not.
    g.drawString(str, x - fm.stringWidth(str) / 2, y + fm.getAscent() / 2);
    g.setColor(old_color);
  }

  public void readjustLinks()
  {
    for (int i = 0; i < links.size(); i++)
    {
      Connector con = (Connector) links.elementAt(i);
      if (con != null)
        con.readjustEndPoints();
    }
  }

  public void setLock(boolean lock)
  {
    lockPosition = lock;
  }

  public boolean getLock()
  {
    return lockPosition;
  }

  public void setColor(Color color)
  {
    foregroundColor = color;
  }

  public Color getColor()
  {
    return foregroundColor;
  }

  public void setBackgroundColor(Color color)
  {
    backgroundColor = color;
  }

  public Color getBackgroundColor()
  {
    return backgroundColor;
  }

  private static final Font qFont = new Font("SansSerif", Font.PLAIN, Cn.INVALID_OBJ_TEXT_SIZE);
  private static final Font sFont = new Font("SansSerif", Font.PLAIN, 12);

  private static String translateLHS(String name)
  {
    // For example, "birth rate" becomes "birth_rate".
    return name.replace(' ', '_');
  }

  public String name()
  {
    return entryName;
  }

  public String nameLHS()
  {
    return translateLHS(entryName);
  }

  private void updateName(String newname)
  {
    // called by changeName after it renames connectors
    entryName = newname;
    if (nameEntry != null)
    {
      nameEntry.damage();
      nameEntry.setString(newname);
      nameEntry.damage();
    }
  }

  /** propagates name change across all "labels"
    */
  public void changeName(String newName)
  {
    Vector cons = listAllConnectors(true, false);
    for (int i = 0; i < cons.size(); i++)
    {
      Connector con = (Connector) cons.elementAt(i);
      if (con instanceof ArcInfo)
      {
        // update destinations
        con.toPe.getOriginal().renameDependents(nameLHS(), translateLHS(newName));
      }
    }

    updateName(newName);
    for (int i = 0; i < aliases.size(); i++)
      ((PageEntry) aliases.elementAt(i)).updateName(newName);
  }

  // registers the name in the document's name table, made unique
  protected void initName(String name)
  {
    // The stored name may differ from the one requested, since the table makes it unique.
    entryName = doc.getNameTable().addUnique(name);
  }

  // entries with formulas override this
  protected void renameDependents(String oldName, String newName)
  {
  }

  // checkedFormula must be in terms of old name !
  protected String renameDependents(String formula, String oldName, String newName)
  {
    Token[] dep = null;
    // If the formula fails to parse, dep stays null and the formula is returned unchanged.
    try
    {
      // formula is assumed to be equation eg. a = b*2
      dep = Parser.parse(formula);
    }
    catch (Exception ex) {}
    if (dep != null)
    {
      // Each token after a replaced one moves by the length difference, so the positions then
      // point into the rewritten formula. Matches are case-insensitive.
      int delta = newName.length() - oldName.length(); // shift for following tokens
      for (int i = 0; i < dep.length; i++)
      {
        if (dep[i].toString().equalsIgnoreCase(oldName))
        {
          // we need to change i'th token from old to new name
          int pos = dep[i].getPos();
          int len = dep[i].getLen();

          // regenerate a replacement string
          StringBuffer buf = new StringBuffer(formula.substring(0, pos));
          buf.append(newName);
          buf.append(formula.substring(pos + len));
          formula = buf.toString();

          // fixup pos of following tokens
          for (int j = i + 1; j < dep.length; j++)
          {
            Token t = dep[j];
            if (t.getPos() > pos)
              dep[j] = new Token(formula, t.getPos() + delta, t.getLen());
          }
        }
      }
    }
    return formula;
  }

  public String getFormula()
  {
    return null;
  }


  public void setFormula(String str) throws Exception
  {
  }

  public String getGraphData()
  {
    return null;
  }

  public void setGraphData(String str)
  {
  }

  public void setImportedImage(File file) throws Exception
  {
    if (file != null)
    {
      calcMinMaxIconSizes();
      importedImage = new PersistentImage(file, minIconSize, maxIconSize);
    }
    else
    {
      importedImage = null;
    }
    // Damaging before and after clearing bounds repaints both the old and the new icon area.
    damage();
    bounds = null;
    damage();
    readjustLinks();
    // Both old and new icon areas are now repainted and links adjusted to the new size; the
    // document is then marked modified.
    doc.setModify(false);
  }

  private static Dimension minIconSize = null;
  private static Dimension maxIconSize = null;

  private static void calcMinMaxIconSizes()
  {
    // use flow as an approximate min
    if (minIconSize == null)
    {
      Image img = Madonna.app().imageList.getIconImage("flo", false, false, true);
      if (img != null)
        minIconSize = new Dimension(img.getWidth(null), img.getHeight(null));
    }
    // use model as an approximate max
    if (maxIconSize == null)
    {
      Image img = Madonna.app().imageList.getIconImage("mod", false, false, false);
      if (img != null)
        maxIconSize = new Dimension(img.getWidth(null), img.getHeight(null));
    }
  }

  public boolean canImportImage()
  {
    return true;
  }

  public boolean hasImportedImage()
  {
    return importedImage != null;
  }

  protected void sizeChanged()
  {
    bounds = null;
  }

  protected Image getIconImage()
  {
    if (importedImage != null)
    {
      return importedImage.getImage();
    }
    else
    {
      String pfx = imagePrefix();
      if (pfx != null)
        return Madonna.app().imageList.getIconImage(pfx,
                                                selected(),
                                                isAliasTo != null,
                                                Madonna.app().getSmallIcons());
      return null;
    }
  }

  protected Dimension getIconSize()
  {
    Image img = importedImage != null ? importedImage.getImage() : null;
    if (img == null)
    {
      String pfx = imagePrefix();
      if (pfx != null)
        img = Madonna.app().imageList.getIconImage(pfx, false, false,
                                                   Madonna.app().getSmallIcons());
    }
    return img != null ? new Dimension(img.getWidth(null), img.getHeight(null))
                       : null;
  }

  protected int getRadius()
  {
    // This needs an icon, because getIconSize() returns null when there is neither an imported
    // image nor an image prefix.
    return getIconSize().width / 2;
  }

  // moves pe's connectors over to this entry
  protected void mergeConnectors(PageEntry pe)
  {
    // Connectors touching pe at either end are re-pointed and added here. pe is left with no links
    // at all.
    for (int i = 0; i < pe.links.size(); i++)
    {
      Connector con = (Connector) pe.links.elementAt(i);
      boolean moved = false;
      if (con.fromPe == pe)
      {
        con.fromPe = this;
        moved = true;
      }
      if (con.toPe == pe)
      {
        con.toPe = this;
        moved = true;
      }
      if (moved)
      {
        links.addElement(con);
        con.readjustEndPoints();
      }
    }
    pe.links.removeAllElements();
  }

  public Document getDocument()
  {
    return doc;
  }

  /** For cases where PageEntry fields changed in some subtle way
    * on the fly (such as the preferences).
    */
  public void prefsChanged()
  {
    bounds = null;
  }

  public void setFontName(String newName)
  {
    if (nameEntry != null) nameEntry.setFontName(newName);
  }

  public void setFontStyle(int newStyle)
  {
    if (nameEntry != null) nameEntry.setFontStyle(newStyle);
  }

  public void setString(String string)
  {
    if (nameEntry != null) nameEntry.setString(string);
  }

  public void setFontSize(int newSize)
  {
    if (nameEntry != null) nameEntry.setFontSize(newSize);
  }

  public String getFontName()
  {
    if (nameEntry != null) return nameEntry.getFontName();
    return null;
  }

  public int getFontSize()
  {
    if (nameEntry != null) return nameEntry.getFontSize();
    return 0;
  }

  public int getFontStyle()
  {
    if (nameEntry != null) return nameEntry.getFontStyle();
    return 0;
  }

  public String getString()
  {
    if (nameEntry != null) return nameEntry.getString();
    return null;
  }

  public boolean getShowBackground()
  {
    if (nameEntry != null) return nameEntry.getShowBackground();
    return false;
  }

  public void setShowBackground(boolean on)
  {
    if (nameEntry != null) nameEntry.setShowBackground(on);
  }

  public Color getTextBackgroundColor()
  {
    if (nameEntry != null) return nameEntry.getTextBackgroundColor();
    return backgroundColor;
  }

  public void setTextBackgroundColor(Color color)
  {
    if (nameEntry != null) nameEntry.setTextBackgroundColor(color);
  }

  public Color getTextForegroundColor()
  {
    if (nameEntry != null) return nameEntry.getTextForegroundColor();
    return foregroundColor;
  }

  public void setTextForegroundColor(Color color)
  {
    if (nameEntry != null) nameEntry.setTextForegroundColor(color);
  }

  protected void checkRequiredInputs(String formula) throws Exception
  {
    // key is a string
    // data is either a PageEntry or String (e.g. "globals")
    Token[] refs = Parser.parse(formula);
    if (refs == null) return;
    System.out.print("checkRequiredInputs: ");
    for (int i = 0; i < refs.length; i++)
      System.out.print(refs[i].getText() + " ");
    System.out.println();

    Hashtable requiredInputs = listRequiredInputs();
    Hashtable optionalInputs = listOptionalInputs();

    Hashtable used = new Hashtable();
    // Every reference must be a required input or a global. Every required input must then be
    // used, while globals may go unused.
    for (int i = 0; i < refs.length; i++)
    {
      String key = refs[i].toString().toLowerCase();
      if (!optionalInputs.containsKey(key) && !requiredInputs.containsKey(key))
      {
        throw new ParseException("\"" + key + "\" is not an allowed input", refs[i]);
      }
      // The key is stored in lower case so that it matches the lower-case keys of requiredInputs.
      used.put(key, key);
    }
    for (Enumeration e = requiredInputs.keys(); e.hasMoreElements(); )
    {
      String key = (String) e.nextElement();
      if (!used.containsKey(key))
      {
        throw new Exception("\"" + ((PageEntry) requiredInputs.get(key)).name() +
                            "\" is not used");
      }
    }
  }

  public int uniqueId = 0;
  private String entryName = null;     // shared
  public boolean isSelected = false;

  private Color foregroundColor = null;
  private Color backgroundColor = null;
  private PersistentImage importedImage = null;

  public int nameEntryId = 0;
  public TextInfo nameEntry = null;   // this is a label entry (if present)
  public int aliasToId = 0;
  public PageEntry isAliasTo = null;
  public Vector links = new Vector();
  public Vector aliases = new Vector();

  private Rectangle bounds = null;
  public Document doc;

  protected int eqnOffset = -1;
  protected int eqnLength = 0;
  protected int eqnStartLine = -1;
  protected int eqnEndLine = 0;
}
