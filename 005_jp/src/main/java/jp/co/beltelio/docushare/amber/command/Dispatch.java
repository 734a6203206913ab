package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIllegalFormatException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * Dispatch is a convenience command to dispatch a request to
 * a command based on the choice of parameters.
 *
 */
public class Dispatch implements WebCommand {
	public Dispatch() {
	}

	/**
	 * Executes the command.
	 *
	 * @param  req  The request object.
	 * @throws DSWebException DSWeb errors, such as missing properties
	 * @throws DSException  Server errors, such as a server exception
	 * @throws ServletException Servlet errors
	 */
	public void run(WebRequest req) throws DSWebException, DSException, ServletException {
		String name = getChoice(req);
		// The choice name prefixes its own parameters, so a choice "save" reads "save.command" and
		// "save.forward".
		String cmd = req.getParameter(name + ".command");
		if (cmd == null)
			throw new DSWebIncompleteException(name + ".command");

		String forward = req.getParameter(name + ".forward");
		// Only the exact string "true" forwards inside the server; any other value, or none, sends
		// the client a redirect instead.
		if (forward != null && forward.equals("true"))
			req.forward(cmd);
		else
			req.sendRedirect(createLocation(cmd, req));
	}

	/**
	 * Returns the choice for which button was hit in the last request.
	 *
	 * @param req  The request object.
	 * @throws DSWebException DSWeb incomplete and illegal format errors
	 */
	private String getChoice(WebRequest req) throws DSWebException {
		String[] choices = req.getParameterValues("choice");
		// A request without any "choice" parameter cannot be dispatched at all.
		if (choices == null || choices.length < 1)
			throw new DSWebIncompleteException("choice");

		int i, n = choices.length;
		// The first listed choice whose own parameter is present wins, so the order of the
		// "choice" values decides ties when several buttons appear submitted.
		for (i = 0; i < n; ++i)
			if (req.getParameter(choices[i]) != null)
				return choices[i];

		// Choices were listed but none of them was actually submitted.
		throw new DSWebIllegalFormatException("choice");
	}

	/**
	 * Creates the URL based on the cmd and the parameters that come
	 * from the request.  Parameters that have something to do with
	 * the choice are not included, because when the command (cmd)
	 * is run, it should operate based on other state,
	 * not on the details of which button was hit.
	 *
	 * @return the URL String
	 * @param cmd  The command that will be viewed with the parameters.
	 * @param req  The WebRequest that has the parameters.
	 */
	private String createLocation(String cmd, WebRequest req) {
		StringBuffer buf = new StringBuffer(req.getCommandBase());

		buf.append(cmd);

		String query = createQuery(req);
		// An empty query adds no "?" so the location stays a bare command URL.
		if (query != null && query.length() != 0) {
			buf.append("?");
			buf.append(query);
		}
		return buf.toString();
	}

	/**
	 * Creates the query part of the location URL.
	 *
	 * @param req  The WebRequest that has the URL and parameters.
	 */
	private String createQuery(WebRequest req) {
		StringBuffer buf = new StringBuffer();

		// Keys in this set are dropped so the target command does not see the dispatch details or
		// the login token.
		Set exclude_key_set = createExcludeKeySet(req);

		Iterator iter = req.getParameterMap().entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry me = (Map.Entry)iter.next();

			String key = (String)me.getKey();
			if (exclude_key_set.contains(key))
				continue;

			String[] values = (String[])me.getValue();
			int i, n = values.length;
			// Each value of a multi-valued key becomes its own key=value pair; a trailing "&" is
			// left after the last pair.
			for (i = 0; i < n; ++i) {
				buf.append(key);
				buf.append("=");
				try {
					// Only values are URL-encoded; keys are appended as they came in.
					buf.append(URLEncoder.encode(values[i], "UTF-8"));
				} catch (UnsupportedEncodingException uex) {
					// UTF-8 is a required charset on every Java platform, so this branch is not
					// expected to run.
					throw new RuntimeException("can't happen", uex);
				}
				buf.append("&");
			}
		}
		exclude_key_set.clear();
		return buf.toString();
	}

	/**
	 * Creates the set of keys that should be excluded from appearing
	 * in the URL.
	 *
	 * @param req  Initial dispatch request
	 */
	private Set createExcludeKeySet(WebRequest req) {
		Set set = new HashSet();
		set.add("login_token");
		set.add("choice");

		String[] choices = req.getParameterValues("choice");
		// With no choices only the two fixed keys are excluded.
		if (choices == null || choices.length < 1)
			return set;

		int i, n = choices.length;
		for (i = 0; i < n; ++i) {
			set.add(choices[i]);
			set.add(choices[i] + ".command");
			set.add(choices[i] + ".forward");
		}
		return set;
	}
}
