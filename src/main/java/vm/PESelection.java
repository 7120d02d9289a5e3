/*
 * Clipboard and drag payload carrying a Vector of page entries. Its own flavor returns that Vector
 * exactly as passed in, while the plain-text flavor returns a count such as "3 icon(s)".
 */
package vm;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;

public class PESelection implements Transferable {

    PESelection(Vector e) {
        entries = e;
    }

    public DataFlavor[] getTransferDataFlavors() {
	DataFlavor[] flavors = new DataFlavor[2];

	// The entry flavor is listed first, ahead of plain text.
	flavors[0] = PESFlavor;
	flavors[1] = DataFlavor.stringFlavor;

	return flavors;
    }

    public boolean isDataFlavorSupported(DataFlavor f) {
	return (f.equals(PESFlavor) ||
		f.equals(DataFlavor.stringFlavor));
    }

    public Object getTransferData(DataFlavor f)
	throws UnsupportedFlavorException
    {
	if (f.equals(PESFlavor)) {
	    return entries;
	} else if (f.equals(DataFlavor.stringFlavor)) {
	    return entries.size()+" icon(s)";
        } else {
	    // Any flavor other than these two is refused.
	    throw new UnsupportedFlavorException(f);
        }
    }

    // Data flavor for PageEntry Selection
    public static final DataFlavor PESFlavor =
	new DataFlavor(PESelection.class, "PageEntry Selection");

    // Data
    private Vector entries;
}
