/*
 * Checked parse failure whose text is kept in the public field what.
 */
package vm;

public class ParseException extends Exception {
    public ParseException(String what) {
	this.what = what;
    }

    public String what;

} // class ParseException
