package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSClassCount;

import java.io.Serializable;

/**
 *
 * An implementation of the DSClassCount interface.
 *
 * @see DSClassCount */
public class DSClassCountImpl implements DSClassCount, Serializable
{
	
	/**
	 * This is a plain serializable pair of a class name and a count. Neither value is validated,
	 * and both can be replaced through the setters.
	 */
	private String className;
	private int classCount;
	/**
	 * Constructor
	 * @param className the class name
	 * @param classCount the class count
	 **/
	public DSClassCountImpl(String className, int classCount)
	{
			this.className = className;
			this.classCount = classCount;
	}
			
	/**
	 * Get the class name.
	 * @return     A <CODE>String</CODE>
	 **/
	public String getClassName()
	{
		return className;		
	}
	
	/**
	 * Get the class count.
	 * @return     A <CODE>int</CODE>
	 **/
	public int getClassCount()
	{
		return classCount;
	}
	
	public void setClassName(String className) 
	{
		this.className = className;
	}
	
	public void setClassCount(int classCount)
	{
		this.classCount = classCount;
	}
}
