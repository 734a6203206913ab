package com.cymelia.docushare.amber.base;

/**
 * A type whose state can be reset.
 */
public interface Resettable {
  /**
   * Restores the instance's state in place rather than replacing it.
   */
  void reset();
}
