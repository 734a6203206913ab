/*
 * Runs as a background thread that moves a wizard action's percent complete from just above start
 * up to the bound, wraps back, and sleeps between steps. It stops when stopMe clears the volatile
 * flag and sets the bound. For example, with start 10 and bound 13, it sets 11, 12, 10, 11, and so
 * on.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.wizard.WizardAction;

public class SmoothProgress extends java.lang.Thread {
	private WizardAction _wa = null;
	private int _iStart = 0;
	private int _iUpperBound = 0;
	private int _iSleep = 0;
	private volatile boolean _bThreadActive = true;
	private boolean _bDebug = true;

	SmoothProgress(WizardAction wa, int iStart, int iUpperBound, int iSleep) {
		_wa = wa;
		_iStart = iStart;
		_iUpperBound = iUpperBound;
		_iSleep = iSleep;
	}
	
	public void run(){
		if(_bDebug) System.out.println("SmoothProgress.run: start");
		int iCounter = _iStart;

		while(_bThreadActive == true){
			iCounter++;
			if(iCounter >= _iUpperBound) iCounter = _iStart;
			_wa.getState().setPercentComplete(iCounter);
			try{
				Thread.sleep(_iSleep);
			}catch(Exception e){ 
			}
		}
	}
	
	public void stopMe(){
		_bThreadActive = false;
		_wa.getState().setPercentComplete(_iUpperBound);
	}
}
