/*
 * Modal yes/no/cancel question box: each button stores YES, NO or CANCEL in retval and hides the
 * dialog, so the caller reads retval once the dialog closes. retval starts at 0, the CANCEL value,
 * until a button sets it.
 */
package vm;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class YNMessageBox extends Dialog implements ActionListener {

   public YNMessageBox(Frame parent, String title, String str) {
      super(parent, true);
      setSize(400, 125);
      setTitle(title);
      Label lab = new Label(str, Label.CENTER);
      add("Center", lab);
      Panel pan = new Panel();
      add("South", pan);
      pan.setLayout(new FlowLayout(FlowLayout.CENTER));
      pan.add(yes);
      pan.add(no);
      pan.add(cancel);
      yes.addActionListener(this);
      no.addActionListener(this);
      cancel.addActionListener(this);
      addWindowListener(new MyWindowAdapter());
   }

   public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      if (source.equals(yes)) {
         retval = YES;
      } else if (source.equals(no)) {
         retval = NO;
      } else if (source.equals(cancel)) {
         retval = CANCEL;
      }
      // Hiding rather than disposing ends the modal wait and leaves retval readable.
      setVisible(false);
   }

   public static int YES = 1;
   public static int NO = -1;
   public static int CANCEL = 0;
   public int retval;
   Button yes = new Button("Yes");
   Button no = new Button("No");
   Button cancel = new Button("Cancel");
}
