package com.cymelia.docushare.monitor.impl;

/**
 * A fixed size first-in first-out buffer between a writer thread and a reader thread.  When the
 * buffer is full the oldest entry is dropped, so a writer copying a process stream never blocks;
 * a reader waits until an entry is there.
 */
public class CircularObjectBuffer<T> {

  private final Object[] _oBuffer;
  /** Index of the oldest entry. */
  private int _iHead = 0;
  /** Number of entries held. */
  private int _iCount = 0;

  public CircularObjectBuffer(int iSize) {
    if (iSize < 1) {
      throw new IllegalArgumentException("buffer size must be at least 1");
    }
    _oBuffer = new Object[iSize];
  }

  /** Adds an entry, dropping the oldest one when the buffer is full, and wakes a waiting reader. */
  public synchronized void write(T oEntry) {
    // Next free slot after the entries held; with size 4, head 2 and 3 entries it is (2+3)%4 = 1.
    int iTail = (_iHead + _iCount) % _oBuffer.length;
    _oBuffer[iTail] = oEntry;
    // When full, the slot just written was the oldest entry, so the head moves past it and the
    // count stays the same.
    if (_iCount == _oBuffer.length) {
      _iHead = (_iHead + 1) % _oBuffer.length;
    } else {
      _iCount++;
    }
    // Wakes every reader blocked in read; each one checks the count again.
    notifyAll();
  }

  /** Takes the oldest entry, waiting until one is written. */
  @SuppressWarnings("unchecked")
  public synchronized T read() throws InterruptedException {
    // A loop, not a single test: a wait may return spuriously, or another reader may have taken
    // the entry first.
    while (_iCount == 0) {
      wait();
    }
    T oEntry = (T) _oBuffer[_iHead];
    // Cleared so the buffer holds no reference to an entry already handed out.
    _oBuffer[_iHead] = null;
    _iHead = (_iHead + 1) % _oBuffer.length;
    _iCount--;
    return oEntry;
  }

  /** Number of entries waiting to be read. */
  public synchronized int available() {
    return _iCount;
  }
}
