/*
 * Case-insensitive set of names: keys are lower-cased, while the stored value keeps the spelling
 * given. Adding a clash throws, addUnique bumps a trailing number until the name is free, and
 * rename puts the old name back when the new one is taken.
 */
package vm;

import java.util.Hashtable;

public class NameTable {

    public void add(String nm) {
        String key = nm.toLowerCase();
        if (tbl.get(key) != null) {
            // String name already exists
            throw new RuntimeException("NameTable.add(): name already exists");
        }
        tbl.put(key, nm);
    }

    public String addUnique(String nm) {
        String key = nm.toLowerCase();
        if (tbl.get(key) != null) {
            int len = nm.length();
            int i = len;
            // Walks back over trailing digits; i ends on the last non-digit, or -1 when the whole
            // name is digits.
            while (--i >= 0) {
                char c = nm.charAt(i);
                if (c < '0' || c > '9') break;
            }
            String base = nm;
            int num = 0;
            // Worked example: "Tank3" taken gives base "Tank" and num 3, so "Tank4" is tried
            // first; "Tank" taken gives "Tank1"; "42" gives base "" and "43".
            if (++i < len) {
                base = nm.substring(0,i);
                num = Integer.parseInt(nm.substring(i));
            }
            do {
                nm = base+(++num);
                key = nm.toLowerCase();
            } while (tbl.get(key) != null);
        }
        tbl.put(key, nm);
        return nm;
    }

    public boolean rename(String oldnm, String newnm) {
        String oldkey = oldnm.toLowerCase();
        // The old key is removed before the check, so renaming to a different case of the same
        // name succeeds.
        oldnm = (String)tbl.remove(oldkey);
        if (oldnm == null) {
            // Old String name didn't exist
            throw new RuntimeException("NameTable.rename(): name not found");
        }
        String newkey = newnm.toLowerCase();
        if (tbl.get(newkey) == null) {
            tbl.put(newkey, newnm);
            return true;
        } else {
            // The old entry is restored, leaving the table as it was.
            tbl.put(oldkey, oldnm);
            return false;
        }
    }

    public void remove(String nm) {
        if (tbl.remove(nm.toLowerCase()) == null) {
            throw new RuntimeException("NameTable.remove(): name not found");
        }
    }

    private Hashtable tbl = new Hashtable();
}
