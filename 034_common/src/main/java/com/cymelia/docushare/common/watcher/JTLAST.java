package com.cymelia.docushare.common.watcher;

import antlr.CommonAST;
import antlr.Token;

/**
 * AST node carrying an extra status string alongside the token data.
 */
public class JTLAST extends CommonAST
{
	private String status = null;
	
	/**
	 * default constructor
	 */
	public JTLAST() 
	{
		super();
	}
	
	/**
	 * constructor 
	 * 
	 * @param tok
	 */
	public JTLAST(Token tok) 
	{
		super(tok);
	}

	/**
	 * gets the status attribute of the JTLAST object
	 */
	public String getStatus() 
	{
		 return status;
	}
	
	/**
	 * sets the status attribute of the JTLAST object
	 * 
	 * @param iStatus
	 */
	public void setStatus(String iStatus)
	{
		status = iStatus;
	}
	
	/**
	 * initialize this AST given a token.
	 * 
	 * @param tok 
	 */
	public void intialize(Token tok)
	{
		status = null;
		super.initialize(tok);
	}
}
