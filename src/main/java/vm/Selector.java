/*
 * Panel for one colour component: a label, a horizontal scrollbar for values 0 to 255, and hex and
 * decimal text fields kept in step with it. The scrollbar holds the value. Typing in either field
 * sets the scrollbar and posts a scroll event. handleEvent answers that event, or any other
 * non-pointer event on the scrollbar, by rewriting both fields, repainting the chooser and passing
 * all four chooser colours to its notifier.
 */
package vm;

import java.awt.Color;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;

/********************************************************************************

    One color component selector of the RGB picker: a label, a scrollbar

    and hex and decimal text fields.

********************************************************************************/

class Selector extends Panel

{

    // CREATOR

    Selector( ColorChooser chooser, String color, Color bgnd, int value )

    {

        this.chooser = chooser;

        laCol.setText( color );

        GridBagLayout gbLay = new GridBagLayout();

        GridBagConstraints gbCon = new GridBagConstraints();

        setLayout( gbLay );

        gbCon.anchor = GridBagConstraints.WEST;

        // REMAINDER puts the label alone on the first row; the scrollbar and both text fields then
        // share the second row.
        gbCon.gridwidth = gbCon.REMAINDER;

        gbCon.weightx = 1.0;

        gbLay.setConstraints( laCol, gbCon );

        add( laCol );

        // The scrollbar fills its cell and, still at weightx 1, takes the row's spare width.
        gbCon.fill = gbCon.BOTH;

        gbCon.gridwidth = 1;

        gbLay.setConstraints( sbCol, gbCon );

        sbCol.setBackground( bgnd );

        add( sbCol );

        gbCon.fill = gbCon.NONE;

        gbCon.insets = new Insets( 5, 5, 5, 5 );

        // Zero weight keeps the two text fields at their natural width.
        gbCon.weightx = 0.0;

        gbLay.setConstraints( tfHex, gbCon );

        add( tfHex );

        gbLay.setConstraints( tfDec, gbCon );

        add( tfDec );

        setBackground( Color.lightGray );

        // The value is set directly, without an event, so both fields are filled here to match it.
        sbCol.setValue( value );

        tfHex.setText( chooser.convHex( value ));

        tfDec.setText( Integer.toString( value ) );

        chooser.repaint();

    }



    public boolean handleEvent( Event ev )

    {

        if( ev.target == sbCol )

        {

            int val = sbCol.getValue();

            // Pointer movement over the scrollbar is ignored; any other event on it counts as a
            // value change.
            if( ev.id == Event.MOUSE_MOVE ||

                ev.id == Event.MOUSE_ENTER ||

                ev.id == Event.MOUSE_EXIT )

                return true;

            tfHex.setText( chooser.convHex( val ));

            tfDec.setText( Integer.toString( val ) );

            chooser.repaint();

            Color colors[] =  new Color[4];

            for( int i = chooser.BGNDCOLOR; i <= chooser.GRIDCOLOR; i++ )

                colors[i] = new Color( chooser.colors[i][chooser.RED],

                                       chooser.colors[i][chooser.GREEN],

                                       chooser.colors[i][chooser.BLUE] );

            // All four colours are pushed on every change, not just the one this selector edits.
            // A chooser made without a notifier has none to push them to.
            if( chooser.notifier != null ) chooser.notifier.colorNotifierSetColors(

                colors[chooser.BGNDCOLOR],

                colors[chooser.FGNDCOLOR],

                colors[chooser.TEXTCOLOR],

                colors[chooser.GRIDCOLOR] );

            return true;

        }

        return super.handleEvent( ev );

    }



    // EVENTS

    public boolean action( Event ev, Object ob )

    {

        // The decimal field parses in base 10 and the hex field in base 16.
        int base = ( ev.target == tfDec ) ? 10 : 16;

        try

        {

            // Values outside 0..255, such as 300 or -1, leave the scrollbar unchanged; "ff" in the
            // hex field gives 255.
            int val = Integer.parseInt((String) ob, base );

            if( val >= 0 && val <= 255 )

                sbCol.setValue( val );

        }

        catch( NumberFormatException e )

        {

            // Unparsable text is only reported; the scroll event below still fires, so both fields
            // are rewritten from the unchanged scrollbar and the bad entry is discarded.
            Debug.exception( "NumberFormatException: " + e.getMessage() );

        }

        return postEvent(new Event(sbCol, Event.SCROLL_ABSOLUTE, null));

    }



    // INTERFACE

    int getValue()

    {

        return sbCol.getValue();

    }

    void setValue( int value )

    {

        sbCol.setValue( value );

        // Setting the scrollbar does not by itself report a change, so a scroll event is posted to
        // make handleEvent refresh both fields and notify the chooser.
        postEvent( new Event( sbCol, Event.SCROLL_ABSOLUTE, null ));

    }



    // LOCALS



    ColorChooser chooser;



    Label       laCol = new Label();

    // The reachable maximum is the maximum less the visible amount, so 255 needs 255 + 8.
    Scrollbar   sbCol = new Scrollbar( Scrollbar.HORIZONTAL, 255, 8, 0, 255 + 8 );

    /**
     * The starting texts match the scrollbar's starting 255; the constructor overwrites all three
     * with its value.
     */
    TextField   tfDec = new TextField( "255", 3 );

    TextField   tfHex = new TextField( "FF", 2 );



}
