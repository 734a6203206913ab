/*
 * Shows HTML text in a scrollable editor pane with a single OK button, and records how the dialog
 * was closed. The constructor builds the layout, setStream fills the pane, and the caller reads
 * getReturnStatus once the dialog has been hidden. Pressing OK yields RET_OK, and closing the
 * window yields RET_CANCEL.
 */
package com.cymelia.docushare.cli.impl;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class DSOkCancelHTMLDialog extends JDialog
{

    static final long serialVersionUID = 1L;

    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JButton jButton1 = new JButton();
    JPanel jPanel3 = new JPanel();
    /**
     * Created with the text/html content type so that text passed to setText is rendered as HTML
     * markup.
     */
    JEditorPane htmlPane = new JEditorPane( "text/html", null );
    Border border1 = null;
    JLabel jLabel1 = new JLabel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;
    /**
     * Starts as RET_CANCEL, so the status stays cancel unless the OK button is pressed.
     */
    private int returnStatus = RET_CANCEL;

    /** Creates new form JDialog */
    public DSOkCancelHTMLDialog( java.awt.Frame parent, boolean modal )
    {
        super( parent, modal );

        try
        {
            // A failure while building components is only printed to standard output; the dialog
            // is still constructed, possibly without its full layout.
            initComponentsTwo();
        }
        catch( Exception e )
        {
            System.out.println( "Caught exception " + e.getMessage() );
        }

    }

    /**
     * Meaningful once the dialog has closed; for a modal dialog, setVisible(true) returns only
     * after doClose hides it.
     */
    public int getReturnStatus()
    {
        return returnStatus;
    }

    /**
     * Reads the whole stream line by line and shows it as HTML; each line break is kept as a
     * newline. The stream is not closed here, and a read failure leaves the pane's earlier text
     * in place.
     */
    public void setStream( InputStream is )
    {
        try
        {
            BufferedReader in = new BufferedReader( new InputStreamReader( is ) );
            String userGuide = "";
            String nextLine;

            while( ( nextLine = in.readLine() ) != null )
            {
                String nline = nextLine.toString();

                userGuide = userGuide + nline + "\n";

            }

            htmlPane.setText( userGuide );
        }
        catch( Exception e )
        {
            System.out.println( "blah blah blah..." );
        }

    }

    private void initComponentsTwo() throws Exception
    {
        // A lowered bevel with white highlights and two grey shadow tones, framing the HTML pane.
        border1 = BorderFactory.createBevelBorder( BevelBorder.LOWERED, Color.white, Color.white, new Color( 124, 124, 124 ), new Color(178, 178, 178) );
        addWindowListener( new java.awt.event.WindowAdapter()
        {
            public void windowClosing( java.awt.event.WindowEvent evt )
            {
                // Closing the window through its frame is treated as Cancel.
                closeDialog( evt );
            }
        } );
        jButton1.setText( "OK" );
        jButton1.addActionListener( new java.awt.event.ActionListener()
        {
            public void actionPerformed( java.awt.event.ActionEvent evt )
            {
                okButtonActionPerformed( evt );
            }
        } );

        htmlPane.setBorder( border1 );
        htmlPane.setText( "" );
        jPanel3.setLayout( gridBagLayout1 );
        jLabel1.setText( "" );

        getContentPane().add( jPanel1, java.awt.BorderLayout.NORTH );

        jPanel1.add( jLabel1, null );
        getContentPane().add( jPanel2, java.awt.BorderLayout.SOUTH );

        jPanel2.add( jButton1, null );
        getContentPane().add( jPanel3, java.awt.BorderLayout.CENTER );

        // Weights of 1.0 with fill BOTH let the scroll pane take all extra space in the centre
        // panel, inset 15 pixels on each side.
        jPanel3.add( jScrollPane1, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 15, 15, 15, 15 ), 0, 0 ) );
        jScrollPane1.getViewport().add( htmlPane, null );
        // Sizes the dialog from preferred sizes while the pane is still empty; text set later by
        // setStream does not resize it.
        pack();
    }

    private void okButtonActionPerformed( java.awt.event.ActionEvent evt )
    {
        doClose( RET_OK );
    }

    private void closeDialog( java.awt.event.WindowEvent evt )
    {
        doClose( RET_CANCEL );
    }

    private void doClose( int retStatus )
    {
        // The status is stored before hiding, so code resumed after the modal setVisible returns
        // already sees the final value; dispose then releases the window's native resources.
        returnStatus = retStatus;
        setVisible( false );
        dispose();
    }

}
