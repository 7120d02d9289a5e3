/*
 * Builds the console window's menu bar: File, Edit and Help menus whose items all act on the one
 * console passed in. File items are action objects, Cut and Copy reuse the console's own text
 * actions looked up by name, and all four Help items share HelpAction, which picks its text from
 * the item's label.
 */
package jython;

import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

class ConsoleMenubar extends JMenuBar {

  JMenu fileMenu = new JMenu("File");
  JMenu editMenu = new JMenu("Edit");
  JMenu helpMenu = new JMenu("Help");

  JythonConsole _console = null;

  public ConsoleMenubar(JythonConsole con) {
    _console = con;

    // The separator goes in first, so items later inserted at index 0 by addFileMenuItem land
    // above it, apart from the built-in entries.
    fileMenu.addSeparator();
    fileMenu.add(new NewScriptAction(_console));
    fileMenu.add(new ImportScriptAction(_console));
    fileMenu.add(new LoadScriptAction(_console));
    fileMenu.add(new SaveScriptAction(_console, false));
    fileMenu.add(new SaveScriptAction(_console, true));
    fileMenu.add(new EditHistoryAction(_console));
    add(fileMenu);

    JMenuItem menuItem = editMenu.add(new JMenuItem("Cut"));
    menuItem.addActionListener(_console.getAction("cut-to-clipboard"));
    menuItem = editMenu.add(new JMenuItem("Copy"));
    menuItem.addActionListener(_console.getAction("copy-to-clipboard"));
    editMenu.add(new PasteAction(_console));
    editMenu.add(new ClearAction(_console));
    add(editMenu);
    
    menuItem = helpMenu.add(new JMenuItem("console keys"));
    menuItem.addActionListener(new HelpAction(_console));
    menuItem = helpMenu.add(new JMenuItem("math"));
    menuItem.addActionListener(new HelpAction(_console));
    menuItem = helpMenu.add(new JMenuItem("madonna"));
    menuItem.addActionListener(new HelpAction(_console));
    menuItem = helpMenu.add(new JMenuItem("jython console"));
    menuItem.addActionListener(new HelpAction(_console));
    
    add(helpMenu);
  }

  /**
   * Each call inserts at the top, so the most recently added item appears first.
   */
  public void addFileMenuItem(String label, ActionListener l) {
    JMenuItem menuItem = fileMenu.insert(new JMenuItem(label), 0);
    menuItem.addActionListener(l);
  }
}
