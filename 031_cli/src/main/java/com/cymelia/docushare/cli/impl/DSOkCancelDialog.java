package com.cymelia.docushare.cli.impl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The plain-text form of DSOkCancelHTMLDialog: shows the text read from a stream,
 * line by line as written, and records whether it was closed with OK or by the
 * window's close control.
 */
public class DSOkCancelDialog extends DSOkCancelHTMLDialog
{

    static final long serialVersionUID = 1L;

    public DSOkCancelDialog( java.awt.Frame parent, boolean modal )
    {
        super( parent, modal );
        // This is set after the parent constructor, so the pane shows the text literally instead
        // of rendering it as HTML.
        htmlPane.setContentType( "text/plain" );
    }

    /**
     * Reads the whole stream and shows it as plain text, keeping its line breaks.
     * The stream is not closed here.
     */
    public void setStream( InputStream is )
    {
        try
        {
            // Bytes are decoded with the platform default charset.
            BufferedReader in = new BufferedReader( new InputStreamReader( is ) );
            StringBuilder sbText = new StringBuilder();
            String nextLine;

            while( ( nextLine = in.readLine() ) != null )
            {
                // readLine drops the line terminator, so CRLF becomes LF, and a last line without
                // a terminator gains one.
                sbText.append( nextLine ).append( '\n' );
            }

            htmlPane.setText( sbText.toString() );
            // The caret moves to 0 so the view opens at the top, not at the end of the text.
            htmlPane.setCaretPosition( 0 );
        }
        catch( Exception e )
        {
            // A read failure is only printed, and the pane keeps whatever text it had before.
            System.out.println( "Caught exception " + e.getMessage() );
        }
    }
}
