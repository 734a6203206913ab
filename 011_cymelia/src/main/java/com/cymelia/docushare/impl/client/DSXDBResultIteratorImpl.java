/*
 * Adapts a DbXDBResultIterator to the client XDB result iterator interface. Size, hasNext, the
 * hit-string and ASCII renderings and both DOM outputs go straight to the wrapped iterator. Only
 * next adds work: it wraps each database item in a DSXDBResultItemImpl bound to the same session,
 * so each item can later be turned into a client object.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.db.DbXDBResultIterator;
import com.cymelia.docushare.xdb.DSXDBResultItem;
import com.cymelia.docushare.xdb.DSXDBResultIterator;

import org.w3c.dom.Element;

public class DSXDBResultIteratorImpl implements DSXDBResultIterator {
  private DSSessionImpl session;
  private DbXDBResultIterator dbXDBResultIter;

  public DSXDBResultIteratorImpl (DSSessionImpl session, DbXDBResultIterator dbXDBResultIter){
    this.session=session;
    this.dbXDBResultIter=dbXDBResultIter;
  }

  // Implementation of DSXDBResultIterator interface
  @Override
  public String toHitStrings() {
    return dbXDBResultIter.toHitStrings();
  }
  @Override
  public String toAscii(String url) {
    return dbXDBResultIter.toAscii(url);
  }
  @Override
  public void toDOM(Element resultsetElement){
    dbXDBResultIter.toDOM(resultsetElement);
  }
  @Override
  public void toDOM(Element resultsetElement,boolean returnXDBAttributes){
    dbXDBResultIter.toDOM(resultsetElement,returnXDBAttributes);
  }
  @Override
  public int size(){
    return dbXDBResultIter.size();
  }
  @Override
  public boolean hasNext(){
    return dbXDBResultIter.hasNext();
  }
  @Override
  public DSXDBResultItem next() throws DSException{
    // Each call advances the wrapped iterator and makes a new wrapper around the item it returns.
    return new DSXDBResultItemImpl(session,dbXDBResultIter.next());
  }
}
