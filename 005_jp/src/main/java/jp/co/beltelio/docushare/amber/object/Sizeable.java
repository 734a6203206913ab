/*
 * Lets an object report and cache its size, if it has one.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

public interface Sizeable {

    boolean    has_size();

    long       size()     throws DSException;

    void       setCachedSize(int size);

}
