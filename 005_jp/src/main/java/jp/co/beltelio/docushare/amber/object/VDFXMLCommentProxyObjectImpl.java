/*
 * Wraps one JDOM comment as an XML proxy object; the context and the JDOM object are that same
 * comment, and its external form rebuilds the comment markup around the stored text.
 */
package jp.co.beltelio.docushare.amber.object;

import org.jdom.Comment;

public class VDFXMLCommentProxyObjectImpl extends VDFXMLProxyObjectImpl implements VDFXMLProxyObject {

	private Comment comment;
	
	/**
	 * Constructor for VDFXMLCommentProxyObjectImpl.
	 * @param comment
	 */
	public VDFXMLCommentProxyObjectImpl(Comment comment) {
		super();
		this.comment=comment;
	}

	/**
	 * @return Returns the comment.
	 */
	public Comment getComment() {
		return comment;
	}
	
	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.VDFXMLProxyObjectImpl#getContext()
	 */
	public Object getContext() {
		return this.getComment();
	}
	
	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.VDFXMLProxyObjectImpl#getJDOMObject()
	 */
	public Object getJDOMObject()
	{
		return this.getComment();
	}
	
	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.VDFXMLProxyObjectImpl#toExternalForm()
	 */
	public String toExternalForm() {
		// The delimiters are added back around the text, so a comment whose value is " note "
		// comes out as <!-- note -->.
		return "<!--" + getComment().getValue() + "-->";
	}
	
}
