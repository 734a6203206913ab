/*
 * Each implementing command handles one WebRequest in run, and most end by sending a redirect.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;

import javax.servlet.ServletException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;

public interface WebCommand {
    
    public void run(WebRequest req) throws DSWebException, DSException, ServletException;
}
