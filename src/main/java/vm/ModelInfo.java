/*
 * Represents a model or submodel on a flowchart page. It is itself a page entry drawn as an icon,
 * and it owns an ordered vector of child entries: reservoirs, flows, converters, connectors, text
 * and nested models. Loading reads a binary stream recursively and registers each child by unique
 * id in a shared table, so connectLinks can later wire references; saving writes either that
 * stream or a tagged text form. Move, copy, paste, reorder and delete keep connector link lists
 * and aliases consistent, and moveEntries and pasteEntries finish by rebuilding bundle connectors
 * from the top model. A globals text block is parsed line by line into globalsList, the names it
 * defines.
 */
package vm;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ModelInfo extends PageEntry {

	protected String imagePrefix () {
		return "mod";
	}

	/**
	 * Reads a top-level model. load expects the stream to be positioned at the name that save
	 * writes right after the "Model" tag; loadPE then reads base-class data with no name. A
	 * failure there is only logged, so a stream that ends early still yields a usable model.
	 */
	public ModelInfo (Document doc, ModelInputStream mis, Hashtable items) throws Exception {
		super(doc);
		load(mis, items);
		try {
			loadPE(mis, null);
		} catch (Exception ex) {
			System.out.println("Truncated top model (harmless): " + ex);
		}
	}

	/**
	 * Nested-model constructor, called by load when a "Model" tag is read. The name returned by
	 * load is handed to loadPE, and errors propagate to the parent's loop, which then stops
	 * reading further siblings.
	 */
	public ModelInfo (ModelInfo model, ModelInputStream mis, Hashtable items) throws Exception {
		super(model);
		loadPE(mis, load(mis, items));
	}

	/**
	 * Creates an empty model for a document; no name label is set up.
	 */
	public ModelInfo (Document doc) {
		super(doc);
	}

	/**
	 * Creates a new submodel icon centred at (x, y) inside model and names it "S1" through
	 * initName. Its text label is placed 4 pixels above the icon's top-left corner and marked as
	 * owned by this entry.
	 */
	public ModelInfo (ModelInfo model, int x, int y) {
		super(model);
		xpos = x;
		ypos = y;
		initName("S1");
		Rectangle r = getBounds();
		nameEntry = new TextInfo(model, r.x, r.y-4);
		nameEntry.setString(name());
		nameEntry.setOwner(this);
	}

	/**
	 * Copy constructor. Position and label are always duplicated, but children are deep-cloned
	 * only when a map is given, so newCopy (map null) yields a submodel with an empty entries
	 * vector.
	 */
	private ModelInfo (ModelInfo src, Hashtable map) {
		super((PageEntry) src);
		xpos = src.xpos;
		ypos = src.ypos;
		if (map != null) {
			entries = cloneEntriesRecursive(src.entries, map);
		}
		nameEntry = new TextInfo(src.nameEntry);
		nameEntry.setOwner(this);
	}

	public PageEntry newCopy () {
		return new ModelInfo(this, null);
	}

	/**
	 * Used by cloneEntriesRecursive. The map entry must be added so that connectors attached to
	 * this model can be reattached to the copy.
	 */
	public PageEntry newCopyMap (Hashtable map) {
		PageEntry dup = new ModelInfo(this, map);
		map.put(this, dup);				// map original to copy
		return dup;
	}

	/**
	 * Returns a copy, so callers cannot alter the stored window rectangle.
	 */
	public Rectangle getWinRect () {
		return new Rectangle(winRect);
	}

	public void setWinRect (Rectangle r) {
		winRect.setBounds(r);
	}

	/**
	 * Returns the live vector, not a copy; changes made through it alter this model's children.
	 */
	public Vector localEntries () {
		return entries;
	}

	/**
	 * Writes the tagged text form. Only the visibility flags that are false are written, matching
	 * the field defaults of true. Globals go verbatim between tags, followed by base-class data
	 * and then each child in vector order.
	 */
	public void saveMe (BufferedWriter bw) throws IOException, Exception {
		bw.write("<ModelInfo>\n");
		bw.write("<Pos> "+xpos+" "+ypos+" </Pos>\n");
		if (!showArcs) bw.write("<showArcs> false </showArcs>");
		if (!showConverters) bw.write("<showConverters> false </showConverters> ");
		if (!showFlows) bw.write("<showFlows> false </showFlows>");
		if (!showPipes) bw.write("<showPipes> false </showPipes>");
		if (!showReservoirs) bw.write("<showReservoirs> false </showReservoirs>");
		if (!showSubmodels) bw.write("<showSubmodels> false </showSubmodels>");		
		bw.write("\n");
		if (globals != null) {
			bw.write("<Globals>\n");
			bw.write(globals);
			bw.write("\n</Globals>\n");
			}
		super.saveMe(bw);
		bw.write("<Entries>\n");
		for (int i=0; i<entries.size(); i++) {
			PageEntry pe = (PageEntry) entries.elementAt(i);
			pe.saveMe(bw);
		}
		bw.write("</Entries>\n");
		bw.write("</ModelInfo>\n");
	}

	/**
	 * Binary form, read back by load in the same order: tag, name, position, window rectangle,
	 * background colour and optional image, child count and children, six visibility flags,
	 * optional globals, then base-class data. Before writing, the open window's current rectangle
	 * is captured so the saved geometry matches the screen.
	 */
	public void save (ObjectOutputStream ps) throws Exception {
		if (modelWindow != null) {
			setWinRect(modelWindow.getWinRectA());
		}
		ps.writeObject("Model");
		ps.writeObject(name());
		ps.writeInt(xpos);
		ps.writeInt(ypos);
		ps.writeInt(winRect.x);
		ps.writeInt(winRect.y);
		ps.writeInt(winRect.width);
		ps.writeInt(winRect.height);
		ps.writeObject(bkColor);
		ps.writeBoolean(bkImage != null);
		if (bkImage != null) {
			bkImage.save(ps);
		}
		ps.writeInt(entries.size());
		for (int i=0; i<entries.size(); i++) {
			PageEntry pe = (PageEntry) entries.elementAt(i);
			pe.save(ps);
		}
		ps.writeBoolean(showArcs);
		ps.writeBoolean(showConverters);
		ps.writeBoolean(showFlows);
		ps.writeBoolean(showPipes);
		ps.writeBoolean(showReservoirs);
		ps.writeBoolean(showSubmodels);
		ps.writeBoolean(globals!=null);
		if (globals != null) {
			ps.writeObject(globals);	// assumes entries with writeObject/readObject
		}
		super.save(ps);
	}

	/**
	 * Null is ignored.
	 */
	public void addEntry (PageEntry pe) {
		if (pe != null) {
			entries.addElement(pe);
		}
	}

	/**
	 * Reads fields in the order save writes them and returns the name for the caller's loadPE.
	 * Older streams lack some fields: background data and the pipe flag need version 10, the flags
	 * need version 8, and globals need version 11. Missing fields keep their defaults.
	 */
	private String load (ModelInputStream mis, Hashtable items) throws Exception {
		String name = (String) mis.readObject();
		xpos = mis.readInt();
		ypos = mis.readInt();
		winRect.x = mis.readInt();
		winRect.y = mis.readInt();
		winRect.width = mis.readInt();
		winRect.height = mis.readInt();
		if (mis.getVersion() >= 10) {
			bkColor = (Color) mis.readObject();
			if (mis.readBoolean()) {
				try {
					bkImage = new PersistentImage(mis, null, null);
				} catch (Exception ex) {
					System.out.println("background: " + ex);
				}
			}
		}
		// Each child starts with a type tag. Every loaded child is registered in items under its
		// uniqueId, so connectLinks can resolve references once the whole tree is read. On the
		// first failure the loop stops and keeps the children read so far.
		int n = mis.readInt();
		for (int i=0; i<n; i++) {
			try {
				String str = (String) mis.readObject();
				PageEntry pe;
				if (str.equals("Model")) {
					pe = new ModelInfo(this, mis, items);
				} else if (str.equals("Text")) {
					pe = new TextInfo(this, mis);
				} else if (str.equals("Reservoir")) {
					pe = new ReservoirInfo(this, mis);
				} else if (str.equals("Cloud")) {
					pe = new CloudInfo(this, mis);
				} else if (str.equals("Formula")) {
					pe = new ConverterInfo(this, mis);
				} else if (str.equals("Arc")) {
					pe = new ArcInfo(this, mis);
				} else if (str.equals("Flow")) {
					pe = new FlowInfo(this, mis);
				} else if (str.equals("Pipe")) {
					pe = new PipeInfo(this, mis);
				}
				else throw new Exception ("Type \"" + str + "\" unexpected");
				items.put(new Integer(pe.uniqueId), pe);
			} catch (Exception ex) {
				System.out.println("Error loading object #"+(i+1)+" of "+n+": ");
				ex.printStackTrace();
				break;
			}
		}
		if (mis.getVersion() >= 8) {
			showArcs = mis.readBoolean();
			showConverters = mis.readBoolean();
			showFlows = mis.readBoolean();
			if (mis.getVersion() >= 10) {
				showPipes = mis.readBoolean();
			}
			showReservoirs = mis.readBoolean();
			showSubmodels = mis.readBoolean();
		}
		// setGlobals also rebuilds globalsList and marks the document modified.
		if (mis.getVersion() >= 11) {
			boolean hasGlobals = mis.readBoolean();
			if (hasGlobals) {
				setGlobals((String) mis.readObject());	// parses globals
			}
		}
		return name;
	}

	/**
	 * Depth-first search through nested models. A submodel's contents are searched before the
	 * submodel's own name is compared, so a matching entry inside it wins over a submodel with the
	 * same name.
	 */
	private PageEntry findEntryByName (ModelInfo topModelInfo, String name) {
		if (name == null) return null;
		Vector entries = topModelInfo.localEntries();
		if (entries != null) {
			for (int i=0; i<entries.size(); i++) {
				PageEntry pe = (PageEntry)entries.elementAt(i);
				if (pe.isModel()) {
					PageEntry retpe = findEntryByName((ModelInfo) pe, name);
					if (retpe != null) {
						return retpe;
					}
				}
				if (pe.name().equals(name)) {
					return pe;
				}
			}
		}
		return null;
	}

	/**
	 * Same depth-first order as the search by name; an id of 0 is treated as no id and finds
	 * nothing.
	 */
	private PageEntry findEntryById (ModelInfo topModelInfo, int id) {
		if (id == 0) return null;
		Vector entries = topModelInfo.localEntries();
		if (entries != null) {
			for (int i=0; i<entries.size(); i++) {
				PageEntry pe = (PageEntry)entries.elementAt(i);
				if (pe.isModel()) {
					PageEntry retpe = findEntryById((ModelInfo) pe, id);
					if (retpe != null) {
						return retpe;
					}
				}
				if (pe.uniqueId == id) {
					return pe;
				}
			}
		}
		return null;
	}

	/**
	 * Links base-class references first, then each child in order. items must be the table filled
	 * during load.
	 */
	public void connectLinks (Hashtable items) throws Exception {
		super.connectLinks(items);
		for (int i=0; i<entries.size(); i++) {
			((PageEntry) entries.elementAt(i)).connectLinks(items);
		}
	}

	/**
	 * Only direct children are compared; entries inside nested submodels are not checked, and
	 * children with null names are skipped.
	 */
	public boolean isUniqueName (String newname) {
		// check against original names only (not original + aliases)
		if (entries != null) {
			for (int i = 0; i < entries.size(); i++) {
				PageEntry pe = (PageEntry) entries.elementAt(i);
				String name = pe.name();
				if (name != null) {
					if (name.equals(newname)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public PageEntry copyEntry (PageEntry srcpe) {
		PageEntry dstpe = srcpe.copy();
		addEntry(dstpe);
		return dstpe;
	}

	/**
	 * Moves this model's own centre, then lets the base class apply the same offset.
	 */
	public void translate (int dx, int dy) {
		xpos += dx;
		ypos += dy;
		super.translate(dx, dy);
	}

	/**
	 * Bounds are centred on (xpos, ypos). For example, a 32x32 icon at (100, 50) gives a rectangle
	 * at x 84, y 34.
	 */
	protected Rectangle calcBounds () {
		Dimension d = getIconSize();
		return new Rectangle(xpos-d.width/2, ypos-d.height/2, d.width, d.height);
	}

	/**
	 * Draws only during the top-layer pass. With no icon image, a filled rectangle in the
	 * selection colour or black is drawn instead.
	 */
	public void render (Graphics bg, boolean topLayer) {
		if (topLayer) {
			Rectangle r = getBounds();
			Image image = getIconImage();
			if (image != null) {
				bg.drawImage(image, r.x, r.y, null);
			} else {
				bg.setColor(selected() ? Cn.selectColor : Color.black);
				bg.fillRect(r.x, r.y, r.width, r.height);
			}
		}
	}

	/**
	 * The window argument is ignored; the model opens or raises its own window.
	 */
	public void open (ModelWindow w) {
		openWindow();			// use model window
	}

	/**
	 * Checks direct children only, by identity.
	 */
	public boolean contains (PageEntry entry) {
		for (int i=0; i<entries.size(); i++) {
			PageEntry pe = (PageEntry)entries.elementAt(i);
			if (pe == entry) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns this model when entry is a direct child, otherwise the first nested submodel holding
	 * it at any depth, or null.
	 */
	public ModelInfo containsRecursive (PageEntry entry) {
		// returns the submodel which contains this
		for (int i=0; i<entries.size(); i++) {
			PageEntry pe = (PageEntry)entries.elementAt(i);
			if (pe == entry) {
				return this;
			}
			if (pe.isModel()) {
				ModelInfo foundInChild = ((ModelInfo)pe).containsRecursive(entry);
				if (foundInChild != null) {
					return foundInChild;
				}
			}
		}
		return null;
	}

	/**
	 * Walks backwards so that removing an element does not shift indexes still to be visited.
	 * Returns one element per occurrence removed.
	 */
	private Vector removeEntry (PageEntry entry) {
		Vector removed = new Vector();
		for (int i = entries.size(); i>0; ) {
			PageEntry pe = (PageEntry) entries.elementAt(--i);
			if (pe == entry) {
				entries.removeElementAt(i);
				removed.addElement(pe);
			}
		}
		return removed;
	}

	/**
	 * Reinserts the entry at index 0 once for each occurrence removed, so an entry that was not
	 * present is not added.
	 */
	public void sendToBottom (PageEntry pe) {
		if (pe != null) {
			Vector removed = removeEntry(pe);
			for (int i = removed.size(); i>0; ) {
				removed.removeElementAt(--i);
				entries.insertElementAt(pe, 0);
			}
		}
	}

	/**
	 * Removes selected children and marks their areas for redraw. Because the scan runs backwards,
	 * forward mode collects them in reverse vector order and the other mode, which inserts at 0,
	 * keeps the original order. Example: selected A and B at indexes 1 and 3 give [B, A] forward
	 * and [A, B] otherwise.
	 */
	public Vector removeSelected (boolean forward) {
		Vector selected = new Vector();
		for (int i = entries.size(); i>0; ) {
			PageEntry pe = (PageEntry) entries.elementAt(--i);
			if (pe.selected()) {
				pe.damage();
				entries.removeElementAt(i);
				if (forward) {
					selected.addElement(pe);
				} else {
					selected.insertElementAt(pe, 0);
				}
                      }
               }
               return selected;
        }

        private int getPositionToInsertAfter () {
                boolean onTop = true;
                for (int i = entries.size(); i>0; ) {
                        PageEntry pe = (PageEntry) entries.elementAt(--i);
                        if (pe.selected()) {
                                if (onTop) return -1;
                                return i;
                        }
                        onTop = false;
                }
                return -1;
        }

	/**
	 * Walks the reversed list from its end, so the selection is appended in its original relative
	 * order. Example: [B, A] appends A then B.
	 */
	public void frontSelectedEntries () {
		Vector selected = removeSelected(true);
		for (int i = selected.size(); i>0; ) {
			PageEntry pe = (PageEntry) selected.elementAt(--i);
			selected.removeElementAt(i);
			entries.addElement(pe);
		}
	}
	
	/**
	 * removeSelected(false) yields the original order; inserting each element at index 0 from the
	 * end of that list rebuilds the same order at the front. Example: [A, B] inserts B then A,
	 * leaving A, B first.
	 */
	public void backSelectedEntries () {
		Vector selected = removeSelected(false);
		for (int i = selected.size(); i>0; ) {
			PageEntry pe = (PageEntry) selected.elementAt(--i);
			selected.removeElementAt(i);
			entries.insertElementAt(pe, 0);
		}
	}
	
	/**
	 * Aliases are skipped; only original entries take part.
	 */
	protected void renameDependents (String oldName, String newName) {
		for (int i=0; i<entries.size(); i++) {
			PageEntry pe = (PageEntry) entries.elementAt(i);
			if (pe.isAliasTo == null) {
				pe.renameDependents (oldName, newName);
			}
		}
	}
	
	/**
	 * Aliases are skipped, so only original entries check their formulas.
	 */
	public void checkFormula () {
		for (int i=0; i<entries.size(); i++) {
			PageEntry pe = (PageEntry) entries.elementAt(i);
			if (pe.isAliasTo == null) {
				pe.checkFormula();
			}
		}
	}
	
	/**
	 * Returns the first entry in vector order that reports a bad equation, or null when there is
	 * none.
	 */
	public PageEntry checkEquations () {
		for (int i=0; i<entries.size(); i++) {
			PageEntry pe = (PageEntry) entries.elementAt(i);
			if (pe.isAliasTo == null) {
				PageEntry bad = pe.checkEquations();
				if (bad != null) {
					return bad;
				}
			}
		}
		return null;
	}
	
	/**
	 * The header and end markers are always written, even when there are no globals.
	 */
	private void writeGlobals (LineCounterPrintWriter pw) {
		pw.println("{Globals}");
		if (globals != null) {
			pw.write(globals);
			pw.println();
		}
		pw.println("{End Globals}");
	}
	
	/**
	 * Writes this model's equation text into pw, grouped by kind, with nested submodels one level
	 * deeper; aliases are omitted. Flushing first makes os.size() the true start offset, and the
	 * final flush lets eqnOffset and eqnLength record exactly which bytes this model produced,
	 * which findIconFromEquations relies on.
	 */
	public void writeEquations (ByteArrayOutputStream os, LineCounterPrintWriter pw, int level) {
		pw.flush();
		int off = os.size();
		// In the top model the globals block comes first unless the preference gives globals
		// precedence, in which case it is written last.
		if (level == 0) {
		        pw.println("{Top model}");
			if (!Madonna.app().getGlobalsHavePrecedence()) {
				writeGlobals(pw);
			}
		} else {
			writeIndent(pw, level);
			pw.println("{Submodel \"" + name() + "\"}");
		}
		// gather the different kinds of things
		Vector resv = new Vector();
		Vector diff = new Vector();
		Vector flow = new Vector();
		Vector conv = new Vector();
		Vector subm = new Vector();
		// Entries of any other kind, such as text and connectors, produce no equations here.
		for (int i=0; i<entries.size(); i++) {
			PageEntry pe = (PageEntry) entries.elementAt(i);
			if (pe.isAliasTo == null) {
				if (pe.isReservoir()) {
					// Reservoirs flagged as difference equations get their own heading after the
					// ordinary reservoirs.
					if (((ReservoirInfo) pe).getDifferenceEqn()) {
						diff.addElement(pe);
					} else {
						resv.addElement(pe);
					}
				} else if (pe.isFlow()) {
					flow.addElement(pe);
				} else if (pe.isConverter()) {
					conv.addElement(pe);
				} else if (pe.isModel()) {
					subm.addElement(pe);
				}
			}
		}
		// write equations for the ordered entries
		if (!resv.isEmpty()) {
			pw.println ();
			writeIndent(pw, level+1);
			pw.println("{Reservoirs}");
			for (int i=0; i<resv.size(); i++) {
				((PageEntry) resv.elementAt(i)).writeEquations(os, pw, level+1);
			}
		}
		if (!diff.isEmpty()) {
			pw.println ();
			writeIndent(pw, level+1);
			pw.println("{Difference Equations}");
			for (int i=0; i<diff.size(); i++) {
				((PageEntry) diff.elementAt(i)).writeEquations(os, pw, level+1);
			}
		}
		if (!flow.isEmpty()) {
			pw.println ();
			writeIndent(pw, level+1);
			pw.println("{Flows}");
			for (int i=0; i<flow.size(); i++) {
				((PageEntry) flow.elementAt(i)).writeEquations(os, pw, level+1);
			}
		}
		if (!conv.isEmpty()) {
			pw.println ();
			writeIndent(pw, level+1);
			pw.println("{Functions}");
			for (int i=0; i<conv.size(); i++) {
				((PageEntry) conv.elementAt(i)).writeEquations(os, pw, level+1);
			}
		}
		// Submodels are not placed under a heading; each one writes its own header at level+1.
		for (int i=0; i<subm.size(); i++) {
			pw.println();
			((PageEntry) subm.elementAt(i)).writeEquations(os, pw, level+1);
		}
		if (level == 0 && Madonna.app().getGlobalsHavePrecedence()) {
			writeGlobals(pw);
		}
		pw.flush();
		eqnOffset = off;
		eqnLength = os.size()-off;
	}

	/**
	 * Maps an offset in the equation text back to an entry. Children are asked first, so the
	 * innermost entry whose range covers the offset wins over this model's whole range.
	 */
	public PageEntry findIconFromEquations (int off) {
		// search lower (sub) models first
		for (int i=0; i<entries.size(); i++) {
			PageEntry pe = ((PageEntry) entries.elementAt(i) ).findIconFromEquations(off);
			if (pe != null) {
				return pe;
			}
		}
		// is it us?
		return super.findIconFromEquations(off);
	}

	/**
	 * Calls back for every non-model entry in the tree, depth-first. Submodels themselves are
	 * never passed to the callback.
	 */
	public void enumEntries (EnumCallback enumCallback) {
		Vector entries = localEntries();
		for (int i=0; i<entries.size(); i++) {
			PageEntry pe = (PageEntry)entries.elementAt(i);
			if (pe.isModel()) {
				((ModelInfo) pe).enumEntries(enumCallback);
			} else {
				enumCallback.processEntry(pe);
			}
		}
	}

	/**
	 * Checks direct children only.
	 */
	public boolean existSelected () {
		for (int i=0; i<entries.size(); i++) {
			PageEntry pe = (PageEntry)entries.elementAt(i);
			if (pe.selected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Numbers entries depth-first in pre-order, so a submodel's contents follow it immediately.
	 * Example: base 1 with children [A, S(X, Y), B] gives A=1, S=2, X=3, Y=4, B=5, and the method
	 * returns 5.
	 */
	public int setUniqueIdentifiers (int baseID) {
		// returns # of icons enumerated
		int n = 0;
		for (int i=0; i<entries.size(); i++) {
			PageEntry pe = (PageEntry)entries.elementAt(i);
			pe.uniqueId = baseID+(n++);
			if (pe.isModel()) {
				n += ((ModelInfo)pe).setUniqueIdentifiers(baseID+n);
			}
		}
		return n;
	}
	
	/**
	 * Connectors and clouds are not deleted directly. A snapshot of the other children is taken
	 * first so that deletions cannot disturb the iteration. The window is then closed, and the
	 * base class detaches this model from parentModel.
	 */
	public boolean delete (ModelInfo parentModel) {
		Vector dup = new Vector();
		for (int i=0; i<entries.size(); i++) {
			PageEntry pe = (PageEntry)entries.elementAt(i);
			if (!(pe instanceof Connector) && !(pe instanceof CloudInfo)) {
				dup.addElement(pe);
			}
		}
		for (int i=0; i<dup.size(); i++) {
			((PageEntry) dup.elementAt(i)).delete(this);
		}
		closeWindow();			// destroy model window
		return super.delete(parentModel);
	}

	/**
	 * Saved window geometry, refreshed from the open window when the model is saved.
	 */
	private Rectangle winRect = new Rectangle();
	/**
	 * Ordered children. This order is saved, changed by the front and back operations, and scanned
	 * by every traversal.
	 */
	private Vector entries = new Vector();
	public Font labelfont = new Font("Geneva", Font.PLAIN, 9);
	/**
	 * Raw globals text, or null when there is none; globalsList holds the names parsed from it.
	 */
	private String globals;

	/**
	 * Compacts list in place to its movable entries, keeping their order, and truncates it;
	 * returns false when none remain. Example: [A, b, C] with b not movable becomes [A, C].
	 */
	public static boolean verifyMovableEntries (Vector list) {
		int n = 0;
		for (int i=0; i<list.size(); i++) {
			PageEntry pe = (PageEntry) list.elementAt(i);
			if (pe.isMovable()) {
				list.setElementAt(pe, n++);
			}
		}
		list.setSize(n);
		return n > 0;
	}

	/**
	 * Moves entries from src to dst in waves. The first pass covers the given entries, and each
	 * moved entry adds its connectors, its name label and any clouds at a connector's ends to the
	 * next wave, so dependents follow. Entries not found in src are skipped, which also stops
	 * repeats.
	 */
	public static void moveEntries (ModelInfo src, ModelInfo dst, Vector entries) {
		Vector moved = new Vector();
		Vector connectors = new Vector();
		for (Enumeration e = entries.elements(); e.hasMoreElements(); ) {
			Hashtable next = new Hashtable();
			do {
				PageEntry pe = (PageEntry) e.nextElement();
				int s = src.entries.indexOf(pe);
				if (s >= 0) {
					pe.damage();
					src.entries.removeElementAt(s);
					if (pe instanceof Connector) {
						Connector con = (Connector) pe;
						if (con.isBundle()) {
							con.fromPe.links.removeElement(con);
							con.toPe.links.removeElement(con);
							// Bundle connectors are detached and dropped rather than moved;
							// updateBundles at the end recreates whatever is needed.
							continue;
						}
						if (con.fromPe.isCloud()) {
							next.put(con.fromPe, con.fromPe);
						}
						if (con.toPe.isCloud()) {
							next.put(con.toPe, con.toPe);
						}
						connectors.addElement(con);
					}
					for (int j=0; j<pe.links.size(); j++) {
						Connector con = (Connector) pe.links.elementAt(j);
						next.put(con, con);
					}
					if (pe.nameEntry != null) {
						next.put(pe.nameEntry, pe.nameEntry);
					}

					dst.entries.addElement(pe);
					pe.damage();
					moved.addElement(pe);
				}
			} while (e.hasMoreElements());
			e = next.elements();
		}
		// A moved connector whose end stayed behind is reattached to an alias in dst of that end's
		// original; the alias is created if none exists.
		for (int i=0; i<connectors.size(); i++) {
			Connector con = (Connector) connectors.elementAt(i);
			if (!dst.entries.contains(con.fromPe)) {
				con.fromPe.links.removeElement(con);
				con.fromPe = dst.getAliasTo(con.fromPe.getOriginal());
				con.fromPe.links.addElement(con);
			}
			if (!dst.entries.contains(con.toPe)) {
				con.toPe.links.removeElement(con);
				con.toPe = dst.getAliasTo(con.toPe.getOriginal());
				con.toPe.links.addElement(con);
			}
			con.readjustEndPoints();
		}
		// A moved entry whose bounds overlap another dst entry with the same original is merged:
		// one entry takes over the connectors and the other is deleted. When the overlapping entry
		// is the original itself, the original is kept and the moved one is deleted.
		for (int i=0; i<moved.size(); i++) {		// phase 2
			PageEntry target = (PageEntry) moved.elementAt(i);
			PageEntry original = target.getOriginal();
			Rectangle bounds = target.getBounds();
			Vector merge = new Vector();
			for (int j=0; j<dst.entries.size(); j++) {
				PageEntry pe = (PageEntry) dst.entries.elementAt(j);
				if (pe != target && pe.getOriginal() == original &&
						pe.getBounds().intersects(bounds)) {
					merge.addElement(pe);
				}
			}
			for (int j=0; j<merge.size(); j++) {
				PageEntry pe = (PageEntry) merge.elementAt(j);
				if (pe == original) {
					pe = target;
					target = original;
				}
				target.mergeConnectors(pe);
				pe.delete(dst);
			}
		}
		src.getDocument().getTopModel().updateBundles();
	}

	/**
	 * Returns target if it is a direct child, otherwise an existing alias of it here. Failing
	 * both, it creates a new alias copy, registers it in target's aliases, and adds it and its
	 * name label to this model.
	 */
	private PageEntry getAliasTo (PageEntry target) {
		if (entries.contains(target)) {
			return target;
		}
		for (int i=0; i<entries.size(); i++) {
			PageEntry pe = (PageEntry) entries.elementAt(i);
			if (pe.isAliasTo == target) {
				return pe;
			}
		}
		PageEntry alias = target.newCopy();
		alias.isAliasTo = target;
		alias.sizeChanged();
		target.aliases.addElement(alias);
		entries.addElement(alias);	
		if (alias.nameEntry != null) {
			entries.addElement(alias.nameEntry);
		}
		alias.damage();
		return alias;
	}

	/**
	 * A summary connection between a submodel and an outside entry. It is used as a hash key to
	 * compare the bundles that are needed with the connectors that already exist.
	 */
	private abstract class Bundle {
		protected PageEntry from;
		protected PageEntry to;
		public Bundle (PageEntry from, PageEntry to) {
			this.from = from;
			this.to = to;
		}
		public PageEntry getFrom () {
			return from;
		}
		public PageEntry getTo () {
			return to;
		}
		public abstract boolean equals (Object x);
		public abstract int hashCode ();
	}

	/**
	 * Arc bundles are directed and are equal only with the same from and to.
	 */
	private class ArcBundle extends Bundle {
		public ArcBundle (PageEntry from, PageEntry to) {
			super(from, to);
		}
		public boolean equals (Object x) {
			if (x instanceof ArcBundle) {
				ArcBundle b = (ArcBundle) x;
				if (from == b.from && to == b.to) {
					return true;
				}
			}
			return false;
		}
		public int hashCode () {
			return from.hashCode() ^ to.hashCode()+1;
		}
	}

	/**
	 * Flow bundles are undirected, so swapped ends still compare equal; the XOR hash is symmetric
	 * to match.
	 */
	private class FlowBundle extends Bundle {
		public FlowBundle (PageEntry from, PageEntry to) {
			super(from, to);
		}
		public boolean equals (Object x) {
			if (x instanceof FlowBundle) {
				FlowBundle b = (FlowBundle) x;
				if ((from == b.from && to == b.to) || (from == b.to && to == b.from)) {
					return true;
				}
			}
			return false;
		}
		public int hashCode () {
			return from.hashCode() ^ to.hashCode();
		}
	}

	/**
	 * Collects the bundles child needs. Each non-alias connector inside child whose end's original
	 * is not an original child produces one bundle between an alias of that original here and
	 * child, directed as the connector is. Duplicates collapse in the table, and getAliasTo may
	 * add alias entries to this model.
	 */
	private Hashtable getBundles (ModelInfo child) {
		Hashtable icons = new Hashtable();
		Vector cons = new Vector();
		for (int i=0; i<child.entries.size(); i++) {
			PageEntry pe = (PageEntry) child.entries.elementAt(i);
			if (pe.isAliasTo == null) {
				if (pe instanceof Connector) {
					cons.addElement(pe);
				} else {
					icons.put(pe, pe);
				}
			}
		}
		Hashtable bnds = new Hashtable();
		for (int i=0; i<cons.size(); i++) {
			Connector con = (Connector) cons.elementAt(i);
			PageEntry from = con.fromPe.getOriginal();
			PageEntry to = con.toPe.getOriginal();
			if (!icons.containsKey(from)) {
				PageEntry alias = getAliasTo(from);
				Bundle b;
				if (con.isArc()) {
					b = new ArcBundle(alias, child);
				} else {
					b = new FlowBundle(alias, child);
				}
				bnds.put(b, b);
			}
			if (!icons.containsKey(to)) {
				PageEntry alias = getAliasTo(to);
				Bundle b;
				if (con.isArc()) {
					b = new ArcBundle(child, alias);
				} else {
					b = new FlowBundle(child, alias);
				}
				bnds.put(b, b);
			}
		}
		return bnds;
	}

	/**
	 * Rebuilds bundle connectors bottom-up: each submodel first updates its own. Its existing
	 * links are then matched against the required bundles. Matched links are kept, unmatched ones
	 * are removed, and leftover bundles become new connectors.
	 */
	public void updateBundles () {
		Vector oldCons = new Vector();
		Vector newCons = new Vector();
		for (int i=0; i<entries.size(); i++) {
			PageEntry pe = (PageEntry) entries.elementAt(i);
			if (pe.isModel()) {
				ModelInfo submodel = (ModelInfo) pe;
				submodel.updateBundles();
				Hashtable bundles = getBundles(submodel);
				for (int j=0; j<submodel.links.size(); j++) {
					Connector con = (Connector) submodel.links.elementAt(j);
					Bundle b;
					// Pipe links are compared as flow bundles and all others as arc bundles,
					// matching the connector classes created below.
					if (con instanceof PipeInfo) {
						b = new FlowBundle(con.fromPe, con.toPe);
					} else {
						b = new ArcBundle(con.fromPe, con.toPe);
					}
					if (bundles.remove(b) == null) {
						oldCons.addElement(con);
					}
				}
				for (Enumeration e = bundles.elements(); e.hasMoreElements(); ) {
					newCons.addElement(e.nextElement());
				}
			}
		}
		for (int i=0; i<oldCons.size(); i++) {
			Connector con = (Connector) oldCons.elementAt(i);
			con.damage();
			entries.removeElement(con);
			con.fromPe.links.removeElement(con);
			con.toPe.links.removeElement(con);
		}
		for (int i=0; i<newCons.size(); i++) {
			Bundle b = (Bundle) newCons.elementAt(i);
			Connector con;
			if (b instanceof ArcBundle) {
				con = new ArcInfo(this, b.getFrom(), b.getTo());
			} else {
				con =  new PipeInfo(this, b.getFrom(), b.getTo());
			}
			con.damage();
		}
	}

	public boolean dependsOn (PageEntry pe) {
		return false;		// models have no dependencies
	}

	protected boolean canDropEntry (PageEntry pe) {
		return pe.isMovable();
	}

	/**
	 * Acts only when some entry is movable: it deselects everything here, moves the entries in,
	 * and marks the document modified. Note that entries is compacted in place.
	 */
	public void dropEntries (ModelInfo source, Vector entries) {
		if (verifyMovableEntries(entries)) {
			selectEntries(this.entries, false);
			moveEntries(source, this, entries);
			getDocument().setModify(true);
		}
	}

	/**
	 * Returns selected entries that the visibility flags show, leaving out text labels owned by
	 * another entry.
	 */
	public Vector getSelectedIcons () {
		Vector icons = new Vector();
		synchronized (entries) {
			for (int i = 0; i < entries.size(); i++) {
				PageEntry pe = (PageEntry) entries.elementAt(i);
				if (isVisible(pe) && pe.selected() && (!pe.isText() || ((TextInfo) pe).owner == null)) {
					icons.addElement(pe);
				}
			}
		}
		return icons;
	}

	/**
	 * Each entry is damaged before and after its selection changes, so both its old and new
	 * appearance get repainted; the text cursor is then cleared.
	 */
	public void selectEntries (Vector entries, boolean select) {
		PageView view = modelWindow != null ? (PageView) modelWindow.contained() : null;
		for (int i=0; i<entries.size(); i++) {
			PageEntry pe = (PageEntry) entries.elementAt(i);
			if (view != null) {
				view.damage(pe);
			}
			pe.select(select);
			if (view != null) {
				view.damage(pe);
			}
		}
		if (view != null) {
			view.setTextCursorEntry(null, 0, 0, 0);
			view.repair();
		}
	}

	/**
	 * True when at least one selected icon other than a connector or cloud qualifies; for a cut,
	 * that icon must also be deletable.
	 */
	public boolean canCopySelectedIcons (boolean cut) {
		Vector icons = getSelectedIcons();
		for (int i=0; i<icons.size(); i++) {
			PageEntry pe = (PageEntry) icons.elementAt(i);
			if (!(pe instanceof Connector) && !(pe instanceof CloudInfo)) {
				if (!cut || pe.canDelete()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Makes a deep clone for copy and paste: the tree is cloned with a map, aliases are relinked,
	 * and any flow left without a source or sink gets a cloud.
	 */
	private static Vector cloneEntries (Vector source) {
		Hashtable map = new Hashtable();
		Vector copies = cloneEntriesRecursive(source, map);
		fixClonedAliases(copies, map);
		fixClonedFlows(copies);
		return copies;
	}

	/**
	 * When an alias's original was cloned too, the cloned alias points to that copy and joins its
	 * aliases. Otherwise isAliasTo becomes null and the clone is mapped in place of the original,
	 * so later aliases of the same original attach to it.
	 */
	private static void fixClonedAliases (Vector source, Hashtable map) {
		// link clones to original, and vice versa
		for (int i = 0; i < source.size(); i++) {
			PageEntry pe = (PageEntry) source.elementAt(i);
			if (pe.isAliasTo != null) {
				PageEntry org = (PageEntry) map.get(pe.isAliasTo);
				if (org != null) {
					org.aliases.addElement(pe);
				} else {
					map.put(pe.isAliasTo, pe);			// map original to clone for later use
				}
				pe.isAliasTo = org;
			}
			if (pe.isModel()) {
				ModelInfo submodel = (ModelInfo) pe;
				fixClonedAliases(submodel.entries, map);
			}
		}
	}

	/**
	 * A non-alias flow missing a source or sink gets a new cloud four radii to the left or right
	 * of its centre, joined by a pipe. Example: radius 10 at x 200 puts the source at 160 and the
	 * sink at 240. The appended items are visited too but match neither branch.
	 */
	private static void fixClonedFlows (Vector entries) {
		for (int i=0; i<entries.size(); i++) {
			PageEntry pe = (PageEntry) entries.elementAt(i);
			if (pe instanceof ModelInfo) {
				fixClonedFlows(((ModelInfo) pe).entries);
			} else if (pe instanceof FlowInfo && pe.isAliasTo == null) {
				FlowInfo flow = (FlowInfo) pe;
				if (flow.getSourceSink(false) == null) {
					Document doc = pe.getDocument();
					Point pt = pe.getCenter();
					pt.x -= 4*flow.getRadius();
					CloudInfo cloud = new CloudInfo(doc, pt);
					entries.addElement(cloud);
					entries.addElement(new PipeInfo(doc, cloud, pe));
				}
				if (flow.getSourceSink(true) == null) {
					Document doc = pe.getDocument();
					Point pt = pe.getCenter();
					pt.x += 4*flow.getRadius();
					CloudInfo cloud = new CloudInfo(doc, pt);
					entries.addElement(cloud);
					entries.addElement(new PipeInfo(doc, pe, cloud));
				}
			}
		}
	}

	/**
	 * Copies icons but not connectors, clouds or labels owned by an entry, and collects their
	 * non-bundle connectors; the table removes connectors seen from both ends. It then recreates
	 * each connector whose ends were both copied. A pipe with only a copied flow end gets a fresh
	 * cloud at the missing end's centre, and other connectors with a missing end are dropped.
	 */
	private static Vector cloneEntriesRecursive (Vector source, Hashtable map) {
		Vector copies = new Vector();
		Hashtable links = new Hashtable();
		for (int i=0; i<source.size(); i++) {
			PageEntry pe = (PageEntry) source.elementAt(i);
			if (!(pe instanceof Connector) && !(pe instanceof CloudInfo) &&
			   		(!(pe instanceof TextInfo) || ((TextInfo) pe).owner == null)) {
				copies.addElement(pe.newCopyMap(map));
				for (int j=0; j<pe.links.size(); j++) {
					Connector con = (Connector) pe.links.elementAt(j);
					if (!con.isBundle()) {
						links.put(con, con);
					}
				}
			}
		}
		for (Enumeration e = links.keys(); e.hasMoreElements(); ) {
			Connector con = (Connector) e.nextElement();
			PageEntry from = (PageEntry) map.get(con.fromPe);
			PageEntry to = (PageEntry) map.get(con.toPe);
			if (con instanceof PipeInfo) {
				if (from == null && (to instanceof FlowInfo)) {
					from = new CloudInfo(con.getDocument(), con.fromPe.getCenter());
					copies.addElement(from);
				}
				if (to == null && (from instanceof FlowInfo)) {
					to = new CloudInfo(con.getDocument(), con.toPe.getCenter());
					copies.addElement(to);
				}
			}
			if (from != null && to != null) {
				Connector dup = (Connector) con.newCopy();
				copies.addElement(dup);
				dup.fromPe = from;
				dup.toPe = to;
				from.links.addElement(dup);
				to.links.addElement(dup);
			}		
		}
		return copies;
	}

	/**
	 * Nothing reaches the clipboard when the selection yields no copies.
	 */
	public void copySelectedIcons () {
		Vector copies = cloneEntries(getSelectedIcons());
		if (!copies.isEmpty()) {
			Madonna.clipboard.setContents(new PESelection(copies), getDocument());
		}
	}

	/**
	 * Clears the existing selection so that only pasted items end up selected. Clones are
	 * appended, fixed up, rechecked and selected; then bundles are rebuilt from the top model, and
	 * the document is redrawn and marked modified.
	 */
	public void pasteEntries (Vector source) {
		selectEntries(entries, false);
		Vector copies = cloneEntries(source);
		for (int i=0; i<copies.size(); i++) {
			entries.addElement(copies.elementAt(i));
		}
		fixPastedIcons(copies);
		fixPastedNames(copies);
		for (int i=0; i<copies.size(); i++) {
			((PageEntry) copies.elementAt(i)).getOriginal().checkFormula();		//! what about submodels?
		}
		PageView view = modelWindow != null ? (PageView) modelWindow.contained() : null;
		for (int i=0; i<copies.size(); i++) {
			PageEntry pe = (PageEntry) copies.elementAt(i);
			pe.select(true);
			if (view != null) {
				view.damage(pe);
			}
		}
		Document doc = getDocument();
		doc.getTopModel().updateBundles();
		doc.repairAll();
		doc.setModify(true);
	}

	/**
	 * Points clones at this document, adds each label to entries, refits connector ends, and
	 * recurses so that labels inside pasted submodels join those submodels.
	 */
	private void fixPastedIcons (Vector source) {
		Document doc = getDocument();
		for (int i=0; i<source.size(); i++) {
			PageEntry pe = (PageEntry) source.elementAt(i);
			pe.setDocument(doc);
			if (pe.nameEntry != null) {
				entries.addElement(pe.nameEntry);
				pe.nameEntry.setDocument(doc);
			}
			if (pe instanceof Connector) {
				((Connector) pe).readjustEndPoints();
			} else if (pe instanceof ModelInfo) {
				ModelInfo submodel = (ModelInfo) pe;
				submodel.fixPastedIcons(submodel.entries);
			}
		}
	}

	/**
	 * Registers each original's name in the document's table. A clash returns a different name,
	 * and the entry is renamed to it; aliases keep their original's name.
	 */
	private void fixPastedNames (Vector source) {
		Document doc = getDocument();
		for (int i=0; i<source.size(); i++) {
			PageEntry pe = (PageEntry) source.elementAt(i);
			if (pe.isAliasTo == null && pe.name() != null) {
				String oldName = pe.name();
				String newName = doc.getNameTable().addUnique(oldName);
				if (!newName.equals(oldName)) {
					pe.changeName(newName);
				}
			}
			if (pe.isModel()) {
				ModelInfo submodel = (ModelInfo) pe;
				submodel.fixPastedNames(submodel.entries);
			}
		}
	}

	/**
	 * Creates the window on first use and reuses it afterwards; each call shows and raises it.
	 */
	public ModelWindow openWindow () {
		if (modelWindow == null) {
			modelWindow = new ModelWindow(this, true);
		}
		modelWindow.show();
		modelWindow.toFront();
		return modelWindow;
	}

	/**
	 * For the top model with a server connected, the model data and a closed notice are sent
	 * first. The close is posted as an event and the field cleared at once, so a later open
	 * creates a new window.
	 */
	public void closeWindow () {
		if (modelWindow != null) {
			Flowchart server = Madonna.app().server;
			if (server != null && this == doc.getTopModel()) {
				server.sendModelData(doc.getId());
                                server.sendToClient("FlowchartClosed " + doc.getId());
			}
			new ModelWindow.CloseEvent(modelWindow).post();
			modelWindow = null;
		}
	}

	public ModelWindow getModelWindow () {
		return modelWindow;
	}

	public Vector getModelWindows () {
		Vector list = new Vector();		// modelWindows
		listModelWindows(list);
		return list;
	}

	/**
	 * Collects open windows in pre-order: this model's window first, then each submodel's.
	 */
	private void listModelWindows (Vector list) {
		if (modelWindow != null) {
			list.addElement(modelWindow);
		}
		for (int i=0; i<entries.size(); i++) {
			PageEntry pe = (PageEntry) entries.elementAt(i);
			if (pe.isModel()) {
				((ModelInfo)pe).listModelWindows(list);
			}
		}
	}

	/**
	 * Visibility follows the flags by kind. A cloud follows its first connector and is visible
	 * when it has none. A connector needs both ends visible, with clouds counting as visible, plus
	 * the arc or pipe flag. An owned label follows its owner, and anything else is visible.
	 */
	public boolean isVisible (PageEntry pe) {
		if (pe instanceof ConverterInfo) {
			return showConverters;
		}
		if (pe instanceof FlowInfo) {
			return showFlows;
		}
		if (pe instanceof ReservoirInfo) {
			return showReservoirs;
		}
		if (pe instanceof ModelInfo) {
			return showSubmodels;
		}
		if (pe instanceof CloudInfo) {
			return pe.links.isEmpty() || isVisible((PageEntry) pe.links.firstElement());
		}
		if (pe instanceof Connector) {
			Connector con = (Connector) pe;
			return ((con.fromPe instanceof CloudInfo || isVisible(con.fromPe)) &&
				(con.toPe instanceof CloudInfo || isVisible(con.toPe)) && (con instanceof ArcInfo ? showArcs : showPipes));
		}
		if (pe instanceof TextInfo) {
			PageEntry owner = ((TextInfo) pe).owner;
			if (owner != null) {
				return isVisible(owner);
			}
		}
		return true;
	}
	
	public boolean getShowArcs () {
		return showArcs;
	}
	
	public void setShowArcs (boolean f) {
		showArcs = f;
	}

	public boolean getShowConverters () {
		return showConverters;
	}

	public void setShowConverters (boolean f) {
		showConverters = f;
	}

	public boolean getShowFlows () {
		return showFlows;
	}

	public void setShowFlows (boolean f) {
		showFlows = f;
	}

	public boolean getShowPipes () {
		return showPipes;
	}

	public void setShowPipes (boolean f) {
		showPipes = f;
	}

	public boolean getShowReservoirs () {
		return showReservoirs;
	}

	public void setShowReservoirs (boolean f) {
		showReservoirs = f;
	}

	public boolean getShowSubmodels () {
		return showSubmodels;
	}

	public void setShowSubmodels (boolean f) {
		showSubmodels = f;
	}

	/**
	 * Connectors adjust their control points only after every child has taken the new preferences.
	 */
	public void prefsChanged () {
		super.prefsChanged();
		for (int i=0; i<entries.size(); i++) {
			PageEntry pe = (PageEntry) entries.elementAt(i);
			pe.prefsChanged();
		}
		for (int i=0; i<entries.size(); i++) {
			PageEntry pe = (PageEntry) entries.elementAt(i);
			if (pe instanceof Connector) {
				((Connector) pe).adjustControlPoints();
			}
		}
		if (modelWindow != null) {
			PageView view = (PageView) modelWindow.contained();
			view.damageAll();
			view.repair();
		}
	}

	/**
	 * A null file clears the image.
	 */
	public void setBackgroundImage (File file) throws Exception {
		bkImage = file != null ? new PersistentImage(file, null, null) : null;
		if (modelWindow != null) {
			((PageView) modelWindow.contained()).damageAll();
		}
		getDocument().setModify(false);
	}

	public Image getBackgroundImage () {
		return bkImage != null ? bkImage.getImage() : null;
	}

	public Color getBackgroundColor () {
		return bkColor;
	}

	public void setBackgroundColor (Color c) {
		bkColor = c;
		getDocument().setModify(false);
	}

	/**
	 * Classifies one globals line by its leading tokens and records the name it defines. Spaces
	 * and tabs are dropped, while brackets, parentheses, quotes and '=' become separate tokens.
	 * Branches are tried in order and the first match wins. Lines starting with INIT, NEXT, LIMIT,
	 * GUESS or DISPLAY add nothing.
	 */
	private void parseTokens (String line) {

		String delim = new String(" \t()[]'=");
		StringTokenizer st = new StringTokenizer(line, delim, true);
		Vector vec = new Vector();
		
		while (st.hasMoreTokens()){
		    String tok = st.nextToken();
		    if (!tok.equals(" ") && !tok.equals("\t")) {
		    	vec.addElement(tok);
		    	}
          }
          
        int size = vec.size();
        String firstTok = "";
        String secondTok = "";
        String thirdTok = "";
        String fourthTok = "";
        String fifthTok = "";
        
        if (size > 0) firstTok = (String) vec.elementAt(0);
        if (size > 1) secondTok = (String)vec.elementAt(1);
        if (size > 2) thirdTok = (String)vec.elementAt(2);
        if (size > 3) fourthTok = (String)vec.elementAt(3);
        if (size > 4) fifthTok = (String)vec.elementAt(4);
        
        // Removes the second token from the list and adds the fourth.
        if (firstTok.equalsIgnoreCase("RENAME")) {	/* RENAME corrupts other tokens in */
        	removeFromGlobals(secondTok);			/* raw globals, so must be caught before it */
					addToGlobals(fourthTok);		/* detected as a global by the algorithms below */
        } else if (firstTok.equalsIgnoreCase("INIT") || firstTok.equalsIgnoreCase("NEXT") ||
        		firstTok.equalsIgnoreCase("LIMIT") || firstTok.equalsIgnoreCase("GUESS") ||
        		firstTok.equalsIgnoreCase("DISPLAY")) {
        } else if (firstTok.equalsIgnoreCase("ROOTI") || firstTok.equalsIgnoreCase("ROOTS") ||
        		firstTok.equalsIgnoreCase("FLOW")) {
        		addToGlobals(secondTok);
        } else if (secondTok.equalsIgnoreCase("=")) {		// expression
        	addToGlobals(firstTok);
        }
        	else if (secondTok.equalsIgnoreCase("'") && thirdTok.equalsIgnoreCase("=")) {     //rate equation
        		addToGlobals(firstTok);
        	}
        	else if (secondTok.equalsIgnoreCase("'") && thirdTok.equalsIgnoreCase("'")) {		//difference eqn
        		addToGlobals(firstTok);
        	}
        	else if (secondTok.equalsIgnoreCase("'") && thirdTok.equalsIgnoreCase("'") && fourthTok.equalsIgnoreCase("'") ) {		//2nd order difference eqn
        		addToGlobals(firstTok);
        	}
        	else if (secondTok.equalsIgnoreCase("'") && thirdTok.equalsIgnoreCase("'") && fourthTok.equalsIgnoreCase("'") && fifthTok.equalsIgnoreCase("'")) {		//3rd order difference eqn
        		addToGlobals(firstTok);
        	}
        	else if (firstTok.equalsIgnoreCase("d/dt") && secondTok.equalsIgnoreCase("(") && fourthTok.equalsIgnoreCase(")")) {		//delay differential
        		addToGlobals(thirdTok);
        	}
        	else if (secondTok.equalsIgnoreCase("[")) {
            String expression = findExpression(line);
            if (expressionValid(expression)) {
		    	    addToGlobals(firstTok + "[" + expression + "]");
		    	    }
		    	}
		    else if (firstTok.equalsIgnoreCase("d/dt") && secondTok.equalsIgnoreCase("(") && fourthTok.equalsIgnoreCase("[")) {
            String expression = findExpression(line);
            if (expressionValid(expression)) {
		    	    addToGlobals(thirdTok + "[" + expression + "]");
		    	    }
		    	}
        	else if (secondTok.equalsIgnoreCase("(")) {		// converter
        		addToGlobals(firstTok);
        	}
        	
	}
	
	/**
	 * Returns the text between the first '[' and the first ']', or null when either is missing or
	 * they are out of order.
	 */
	private String findExpression(String line) {
            int idx1 = line.indexOf("[");
            int idx2 = line.indexOf("]");
            if (idx1 < 0 || idx2 <= idx1) return null;	// unbalanced brackets
            return line.substring(idx1+1,idx2);
    }
    
    	/**
    	 * Rejects ranges and the letters i, j or k when followed by a space or comma. For example,
    	 * "1" passes and "1..n" fails.
    	 */
    	private boolean expressionValid(String expression) {
        if (expression == null) return false;
        if (expression.indexOf("..") >= 0) return false;	// two dot range
        if (expression.indexOf("i ") >= 0) return false;
        if (expression.indexOf("i,") >= 0) return false;
        if (expression.indexOf("j ") >= 0) return false;
        if (expression.indexOf("j,") >= 0) return false;
        if (expression.indexOf("k ") >= 0) return false;
        if (expression.indexOf("k,") >= 0) return false;	// the letter k with a comma or space
        return true;
    	}

        /**
         * Keeps the list free of duplicates; the comparison is case-sensitive.
         */
        private void addToGlobals(String tok) {
        	if (!globalsList.contains(tok)) {
        		globalsList.add(tok);
        	}
        }

		private void removeFromGlobals(String tok) {
			if (globalsList.contains(tok)) {
				globalsList.remove(tok);
			}
		}

        /**
         * Parses the globals into globalsList.
         */
         
        private void parseGlobals () throws IOException {
        	// Null globals leave the previous list untouched. TIME is always the first name
        	// listed, and empty lines are skipped.
        	if (globals == null) return;
        	globalsList = new Vector();
        	StringReader sr = new StringReader (globals);
        	BufferedReader br = new BufferedReader (sr);
				String line;
				addToGlobals("TIME");
				do {
					line = br.readLine();
					if (line != null && line.length() > 0) {
						parseTokens(line);
					}
				} while (line != null);
		}
			
		/**
		 * Replaces the text, rebuilds globalsList and marks the document modified.
		 */
		public void setGlobals (String globals) throws IOException {
			this.globals = globals;
			parseGlobals();		// build globalsList
			getDocument().setModify(true);
		}

		public String getGlobals () {
			return globals;
		}

		/**
		 * Matching is case-insensitive, unlike addToGlobals.
		 */
		public boolean globalsContainsToken (String tok) {
			for (int i=0; i< globalsList.size(); i++) {
				String glob = (String)globalsList.elementAt(i);
				if (tok.equalsIgnoreCase(glob)) return true;
			}
			return false;
		}

		/**
		 * Returns the live vector.
		 */
		public Vector getGlobalsList () {
			return globalsList;
		}

        /**
         * Stays empty until globals are parsed; each parse replaces it with a new vector.
         */
        private Vector globalsList = new Vector();
        /**
         * Centre of the icon, as used by calcBounds.
         */
        private int xpos, ypos;
        /**
         * Defaults to white, which is also kept for streams older than version 10.
         */
        private Color bkColor = Color.white;
        private PersistentImage bkImage = null;
        /**
         * Null while no window is open.
         */
        private ModelWindow modelWindow = null;
        /**
         * Visibility flags default to true; isVisible consults them.
         */
        private boolean showArcs = true;
        private boolean showConverters = true;
        private boolean showFlows = true;
        private boolean showPipes = true;
        private boolean showReservoirs = true;
        private boolean showSubmodels = true;
}
