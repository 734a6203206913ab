/*
 * A function from A to V whose computation may be interrupted.
 */
package com.cymelia.docushare.common.concurrent;

public interface Computable <A, V> {

  V compute(A arg) throws InterruptedException;
}
