/*
 * Checked exception with an optional message and no added state.
 */
package xerox.copyFinder.pdf2html;

public class InputFileErrorException extends Exception 
{
    public InputFileErrorException() 
    { 
    	super(); 
    }

    public InputFileErrorException(String msg) 
    {
        super(msg);
    }
}
