/*
 * Pairs a PatchEngineImpl with a selection flag and an index so a list of patch engines can carry
 * per-entry state. The no-argument constructor leaves the engine null, unselected, at index 0.
 */
package com.cymelia.docushare.installer.is.impl;

import com.cymelia.docushare.cli.impl.PatchEngineImpl;

public class PatchEngineImplWrapper
{
	private PatchEngineImpl _pei = null;
	private boolean _bSelected = false;
	private int _iIndex = 0;
	
	public PatchEngineImplWrapper()
	{
	}
	
	public PatchEngineImplWrapper(PatchEngineImpl pei)
	{
		_pei = pei;
	}
	
	public void setSelected(boolean bValue)
	{
		_bSelected = bValue;
		return;
	}
	
	public boolean getSelected()
	{
		return _bSelected;
	}
	
	public void setIndex(int iValue)
	{
		_iIndex = iValue;
		return;
	}
	
	public int getIndex()
	{
		return _iIndex;
	}
	
	public PatchEngineImpl getPatchEngineImpl()
	{
		return _pei;
	}
}
