/*
 * Animates a wizard's progress percentage on its own thread. It steps one point every _iSleep
 * milliseconds, starting just above _iStart and wrapping back before it reaches _iUpperBound.
 * stopMe ends the loop and sets the percentage to the upper bound.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.wizard.WizardAction;

public class SmoothProgress extends Thread 
{
  private WizardAction     _wa              = null;
  private int              _iStart          = 0;
  private int              _iUpperBound     = 0;
  private int              _iSleep          = 0;
  private boolean          _bThreadActive   = true;
  private boolean          _bDebug          = true;

  SmoothProgress(WizardAction wa, 
                 int iStart, 
                 int iUpperBound,
                 int iSleep)
  {
    _wa           = wa;
    _iStart       = iStart;
    _iUpperBound  = iUpperBound;
    _iSleep       = iSleep;
  }

  public void run()
  {
    int iCurrentValue = _iStart;

    while (_bThreadActive) 
    {
      iCurrentValue++;

      // With start 10 and upper bound 13, the values shown are 11, 12, 10, 11, 12 and so on. The
      // upper bound itself is set only by stopMe.
      if (iCurrentValue >= _iUpperBound)
      {
        iCurrentValue = _iStart;
      }

      _wa.getState().setPercentComplete(iCurrentValue);

      try
      {
        // An interrupt is swallowed, so only stopMe ends the loop.
        sleep(_iSleep);
      }
      catch (Exception e)
      {
        // Swallow exception
      }
    }
  }

  public void stopMe()
  {
    _bThreadActive = false;

    _wa.getState().setPercentComplete(_iUpperBound);
  }
}
