/*
 * A modal dialog that shows a given string in a vertically scrolling text area, with an OK button
 * centred below it; pressing OK disposes the dialog.
 */
package vm;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public
class MessageBox extends Dialog
		 implements ActionListener
{
	public MessageBox(Frame parent,String s) {
		super(parent, true);
		setSize( 200, 200 );
		add ( "Center", ta );
		Panel pan = new Panel();
		add ( "South", pan );
		pan.setLayout( new FlowLayout (FlowLayout.CENTER) );
		pan.add(ok); ok.addActionListener(this);
		ta.setText( s );
		addWindowListener( new MyWindowAdapter() );
	}
	public void actionPerformed(ActionEvent evt) {
		Object o = evt.getSource();
		if (o == ok) {
			dispose();
		}
	}
	/**
	 * These field initializers run before the constructor body, so ta and ok already exist when
	 * the constructor adds them.
	 */
	TextArea ta = new TextArea ("", 50, 50, TextArea.SCROLLBARS_VERTICAL_ONLY );
	Button ok = new Button("OK");
}
