/*
 * Modal Swing dialog that gives callers an inner content container in the centre and lets them
 * append buttons in a row along the bottom. getContentPane is overridden to return that inner
 * container, so what callers add lands above the button row. The first addButton call builds the
 * row, makes that button the default and stops the window frame from closing the dialog.
 */
package vm;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 *
 * <p>Title: ButtonDialog</p>
 * <p>Description: This extends the JDialog by putting buttons at the bottom</p>
 */
public class ButtonDialog
    extends JDialog {

  public ButtonDialog(Frame parent, String title) {
    // The true argument makes the dialog modal, so showing it blocks input to the parent frame.
    super(parent, title, true);
    // force put my contentPane in for the current rootPane
    super.setRootPane(rootPane);
    // Callers' content goes in this inner container, placed in the centre of the real content pane
    // so PAGE_END stays free for the button row.
    rootPane.getContentPane().add(contentPane, BorderLayout.CENTER);
    contentPane.setLayout(new BorderLayout());
  }

  public void addButton(JButton button) {
    // Each later button gets a PAD-wide gap before it; only the first call sets up the row.
    if (containsButtons) {
      buttonPane.add(Box.createRigidArea(new Dimension(PAD, 0)));
    }
    else {
      // closing the window is left to the buttons
      addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
        }
      });
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

      containsButtons = true;
      // create the list of buttons
      buttonPane.add(Box.createHorizontalGlue());
      buttonPane.setBorder(BorderFactory.createEmptyBorder(0, PAD, PAD, PAD));
      buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
      rootPane.getContentPane().add(buttonPane, BorderLayout.PAGE_END);
      rootPane.setDefaultButton(button);
    }
    buttonPane.add(button);
  }

  public Container getContentPane() {
    return contentPane;
  }

  public void setDefaultButton(JButton button) {
    rootPane.setDefaultButton(button);
  }

  private static final int PAD = 8;

  private JPanel buttonPane = new JPanel();

  public void setEscapeButton(JButton button) {
  }

  private boolean containsButtons = false;

  private Container contentPane = new Container();

}
