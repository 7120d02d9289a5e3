/*
 * Declares an empty JFrame subclass with no members of its own.
 */
package jython;

import javax.swing.JFrame;

public class JythonFrame
        extends JFrame {
}
