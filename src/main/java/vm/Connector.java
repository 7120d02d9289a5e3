/*
 * Abstract page entry linking two other entries, fromPe and toPe, and registering itself in both
 * entries' links lists. When read from a stream or built from ids, only the two integer ids are
 * known; connectLinks later resolves them through a table of all entries and completes the
 * registration. Connectors cannot be moved, aligned or given an image, and one touching a model
 * entry cannot be deleted.
 */
package vm;

import java.awt.Point;
import java.util.Hashtable;

public abstract class Connector extends PageEntry {

    private int fromId;
    private int toId;
    public PageEntry fromPe = null;
    public PageEntry toPe = null;

    protected Connector(ModelInfo model, ModelInputStream mis)
            throws Exception {

        super(model);

        // Streams older than version 9 carry one extra object before the ids; it is read and
        // discarded.
        if (mis.getVersion() < 9) mis.readObject();

        fromId = mis.readInt();
        toId = mis.readInt();
    }

    protected Connector(ModelInfo model, int fromId, int toId) {
        super(model);
        this.fromId = fromId;
        this.toId = toId;
    }

    protected Connector(Document doc, PageEntry fromPe, PageEntry toPe) {
        super(doc);
        this.fromPe = fromPe;
        this.toPe = toPe;
        fromPe.links.addElement(this);
        toPe.links.addElement(this);
    }

    protected Connector(ModelInfo model, PageEntry fromPe, PageEntry toPe) {
        super(model);
        this.fromPe = fromPe;
        this.toPe = toPe;
        fromPe.links.addElement(this);
        toPe.links.addElement(this);
    }

    //copy constructor
    protected Connector(Connector src) {
        super(src);
    }

    protected Point getStart() {
        // Falls back to (0, 0) while that end is unresolved.
        return fromPe != null ? fromPe.getCenter() : new Point();
    }

    protected Point getEnd() {
        return toPe != null ? toPe.getCenter() : new Point();
    }

    public void readjustEndPoints() {

        // damage runs once with the old geometry and once after control points and size are
        // recomputed.
        damage();
        adjustControlPoints();
        sizeChanged();
        damage();
    }

    protected void adjustControlPoints() {
    }

    public boolean linksWith(PageEntry pe) {
        return pe == fromPe || pe == toPe;
    }

    public boolean delete(ModelInfo parentModel) {

        // Unregisters from both ends before the generic delete.
        fromPe.links.removeElement(this);
        toPe.links.removeElement(this);

        return super.delete(parentModel);
    }

    public boolean canDelete() {
        return !isBundle();
    }

    public boolean isBundle() {
        return fromPe.isModel() || toPe.isModel();
    }

    public boolean isMovable() {
        return false;
    }

    public boolean canAlign() {
        return false;
    }

    public void align(int where, int side) {
    }

    public boolean canImportImage() {
        return false;
    }

    public void connectLinks(Hashtable items)
            throws Exception {

        super.connectLinks(items);
        // Ids are looked up as Integer keys, e.g. fromId 7 via new Integer(7); a missing entry
        // throws before either end registers this connector.
        fromPe = (PageEntry) items.get(new Integer(fromId));
        if (fromPe == null)
            throw new Exception("broken 'from' link");

        toPe = (PageEntry) items.get(new Integer(toId));
        if (toPe == null)
            throw new Exception("broken 'to' link");

        fromPe.links.addElement(this);
        toPe.links.addElement(this);
        adjustControlPoints();
    }
}
