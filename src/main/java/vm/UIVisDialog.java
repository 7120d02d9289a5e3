/*
 * Modal dialog that switches which kinds of model icons are drawn on a page. The constructor
 * snapshots the six show flags from the view's model info and builds one checkbox per flag. Each
 * checkbox change writes its flag straight into the model and repaints the page, so the user sees
 * the result before confirming. Every way of closing goes through doClose: OK or Enter keeps the
 * new flags, while Cancel, Escape or the window's close box writes the snapshot back and repaints.
 */
package vm;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class UIVisDialog extends Dialog implements ActionListener, ItemListener, KeyListener,
      WindowListener {
   private PageView view;
   private Checkbox visReservoirs;
   private Checkbox visFormulas;
   private Checkbox visFlows;
   private Checkbox visArcs;
   private Checkbox visPipes;
   private Checkbox visSubmodels;
   private Button okButton;
   private Button cancelButton;
   /**
    * Flag values at open time; doClose compares the checkboxes against them to detect a change and
    * writes them back on cancel.
    */
   private boolean oResv, oConv, oFlow, oArc, oPipe, oSub;

   public UIVisDialog(ModelWindow mw) {
      super(mw, "Icon Visibility", true);
      // The window's contained component must be a PageView, or this cast throws.
      view = (PageView)mw.contained();
      ModelInfo m = view.modelInfo_;
      oResv = m.getShowReservoirs();
      oConv = m.getShowConverters();
      oFlow = m.getShowFlows();
      oArc = m.getShowArcs();
      oPipe = m.getShowPipes();
      oSub = m.getShowSubmodels();
      visReservoirs = newCheckbox("Reservoirs", oResv);
      visFormulas = newCheckbox("Formulas", oConv);
      visFlows = newCheckbox("Flows", oFlow);
      visArcs = newCheckbox("Arcs", oArc);
      visPipes = newCheckbox("Pipes", oPipe);
      visSubmodels = newCheckbox("Submodels", oSub);
      okButton = newButton("OK");
      cancelButton = newButton("Cancel");
      GridBagLayout layout = new GridBagLayout();
      Panel visPanel = new Panel(layout);
      GBC c = new GBC(4);
      c.anchor = GridBagConstraints.WEST;
      visPanel.add(visReservoirs, c.cell(0, 0));
      visPanel.add(visFormulas, c.cell(1, 0));
      visPanel.add(visFlows, c.cell(2, 0));
      visPanel.add(visArcs, c.cell(3, 0));
      visPanel.add(visPipes, c.cell(4, 0));
      visPanel.add(visSubmodels, c.cell(5, 0));
      Panel btnPanel = new Panel(layout);
      c.setGap(8);
      btnPanel.add(cancelButton, c.cell(0, 0));
      btnPanel.add(okButton, c.cell(0, 1));
      setLayout(layout);
      c.weighty = 1.0;
      c.weightx = 1.0;
      c.anchor = GridBagConstraints.WEST;
      add(visPanel, c.bcell(0, 0));
      c.anchor = GridBagConstraints.EAST;
      add(btnPanel, c.bcell(1, 0));
      // The dialog listens to its own window events so that closing the window counts as Cancel.
      addWindowListener(this);
      setResizable(false);
      setBackground(Color.white);
   }

   private Checkbox newCheckbox(String label, boolean state) {
      Checkbox cb = new Checkbox(label, state);
      cb.addItemListener(this);
      // Every control gets the key listener, so Enter and Escape work whichever control has focus.
      cb.addKeyListener(this);
      return cb;
   }

   private Button newButton(String label) {
      Button btn = new WideButton(label);
      btn.addActionListener(this);
      btn.addKeyListener(this);
      return btn;
   }

   public void show() {
      // Packing first gives the dialog its final size before it is positioned and shown.
      pack();
      WindowUtils.positionDialog(this);
      super.show();
   }

   public void itemStateChanged(ItemEvent e) {
      Object cb = e.getSource();
      // Set model visibility flag.
      ModelInfo m = view.modelInfo_;
      // True when the box has just been ticked, false when it has been cleared.
      boolean shown = e.getStateChange() == ItemEvent.SELECTED;
      // Only the six checkboxes register this listener, so any source not matched below is the
      // Submodels box.
      if (cb == visReservoirs) {
         m.setShowReservoirs(shown);
      } else if (cb == visFormulas) {
         m.setShowConverters(shown);
      } else if (cb == visFlows) {
         m.setShowFlows(shown);
      } else if (cb == visArcs) {
         m.setShowArcs(shown);
      } else if (cb == visPipes) {
         m.setShowPipes(shown);
      } else {
         m.setShowSubmodels(shown);
      }
      // Paint model.
      view.damageAll();
      view.repair();
   }

   private void doClose(boolean ok) {
      // Only the final state counts: ticking and then clearing Flows leaves it equal to oFlow, so
      // that is no change and nothing is reported or restored.
      if (visReservoirs.getState() != oResv ||
            visFormulas.getState() != oConv ||
            visFlows.getState() != oFlow ||
            visArcs.getState() != oArc ||
            visPipes.getState() != oPipe ||
            visSubmodels.getState() != oSub) {
         // At least one flag changed.
         ModelInfo m = view.modelInfo_;
         if (ok) {
            // Report the change (no equation rebuild) and repaint toolbar button.
            m.getDocument().setModify(false); // not saved to file
            view.getCurToolbar().getToolByName("showconv").repaint();
         } else {
            // Restore visibility flags.
            m.setShowReservoirs(oResv);
            m.setShowConverters(oConv);
            m.setShowFlows(oFlow);
            m.setShowArcs(oArc);
            m.setShowPipes(oPipe);
            m.setShowSubmodels(oSub);
            // Paint model.
            view.damageAll();
            view.repair();
         }
      }
      // Every path, changed or not, OK or cancel, ends by disposing the dialog.
      dispose();
   }

   public void actionPerformed(ActionEvent e) {
      // Any action source other than okButton, which here can only be cancelButton, cancels.
      doClose(e.getSource() == okButton);
   }

   public void keyPressed(KeyEvent e) {
      // Keys other than Enter and Escape are ignored.
      switch (e.getKeyCode()) {
      case KeyEvent.VK_ENTER:
         doClose(true);
         break;
      case KeyEvent.VK_ESCAPE:
         doClose(false);
         break;
      }
   }

   public void keyReleased(KeyEvent e) {}

   public void keyTyped(KeyEvent e) {}

   public void windowClosing(WindowEvent e) {
      doClose(false);
   }

   public void windowOpened(WindowEvent e) {}

   public void windowClosed(WindowEvent e) {}

   public void windowActivated(WindowEvent e) {}

   public void windowDeactivated(WindowEvent e) {}

   public void windowIconified(WindowEvent e) {}

   public void windowDeiconified(WindowEvent e) {}
}
