/*
 * Builds an error page from request parameters. The error flags, messages and stack trace are
 * copied into a map, wrapped in a VDFSimpleObject and forwarded to the page named by redirectTo,
 * or to "SystemError" when that parameter is absent.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;

import java.util.HashMap;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

public class ApplyError implements WebCommand
{
	public void run(WebRequest request) throws DSWebException, DSException
	{
		String dsexception = request.getParameter("dsexception");
		String dserrorcode = request.getParameter("dserrorcode");
		String errorString = request.getParameter("detail_message");
		String message = request.getParameter("message");
		String stacktrace = request.getParameter("stacktrace");
		String redirectTo = request.getParameter("redirectTo");

		if(redirectTo == null) redirectTo = "SystemError";
		Map map = new HashMap();
		// Only the exact value "yes" marks a repository exception and passes dserrorcode along;
		// any other value records "no" and drops the code.
		if(dsexception.equals("yes"))
		{
			map.put("dsexception","yes");
			map.put("dserrorcode",dserrorcode);
		}
		else
		{
			map.put("dsexception","no");
		}

		map.put("detail_message",errorString);
		map.put("message",message);
		map.put("stacktrace",stacktrace);
		// The stack-trace button flag is set to "yes" on every path, whichever kind of error was
		// reported.
		map.put("StackTraceButton", "yes");

		VDFSimpleObject obj = new VDFSimpleObject(map);
		request.forwardTo(redirectTo,obj);
	}
}
