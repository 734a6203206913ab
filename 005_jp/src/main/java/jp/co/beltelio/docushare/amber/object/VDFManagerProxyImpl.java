/*
 * Turns a script's request for a VDF by name into a closure that outputs that VDF. lookup reads
 * the name argument and asks the session for the VDF. It pairs the VDF with a new VDFContext over
 * the session and the request held since construction, and passes the other arguments on as the
 * frame.
 */
package jp.co.beltelio.docushare.amber.object;

import java.util.HashMap;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFNotFoundException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.vdf.VDF;
import jp.co.beltelio.docushare.amber.vdf.VDFClosure;
import jp.co.beltelio.docushare.amber.vdf.VDFContext;

/**
 * Lets a VDF script take another VDF by its name ("$request:vdfmgr:lookup(name=...)"): the
 * result is that VDF to output, with the other arguments as its variables.
 */
public class VDFManagerProxyImpl extends VDFBaseProxyObject implements VDFManagerProxy {

	private final VDFRequest request;

	public VDFManagerProxyImpl(VDFSession session, VDFRequest request) {
		super(session);
		this.request = request;
	}

	public VDFClosure lookup(Map args) throws VDFInvalidArgumentException, VDFNotFoundException, DSWebException {
		String name = (String) args.get("name");
		if (name == null) {
			throw new VDFInvalidArgumentException("name", null);
		}
		VDF vdf = session.lookupVDF(name);
		if (vdf == null) {
			throw new VDFNotFoundException(name);
		}
		// The frame is a copy, so removing the name leaves the caller's map as it was; for
		// example, {name=x, id=3} gives the frame {id=3}.
		Map frame = new HashMap(args);
		frame.remove("name");
		// Each call builds its own context, so two lookups of the same name do not share state
		// through it.
		return new VDFClosure(vdf, new VDFContext(vdf, session, request), frame);
	}

	public String toExternalForm() {
		return "";
	}
}
