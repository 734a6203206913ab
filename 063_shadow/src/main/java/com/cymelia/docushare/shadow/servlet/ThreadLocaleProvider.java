/*
 * Supplies the current thread's Locale from a ThreadLocal that enter sets and exit restores; get
 * fails when no locale is set.
 */
package com.cymelia.docushare.shadow.servlet;

import com.google.inject.Inject;
import com.google.inject.OutOfScopeException;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.Locale;

@Singleton 
public class ThreadLocaleProvider implements Provider<Locale>
{
  private final ThreadLocal<Locale> currentStack = new ThreadLocal<>();

  @Inject ThreadLocaleProvider()
  { }
  
  /**
   * Returns the earlier locale for the matching exit call: enter(FR) returns null, a nested
   * enter(DE) returns FR, then exit(FR) restores FR and exit(null) clears it.
   */
  public Locale enter(Locale locale)
  {
    Locale old = currentStack.get();
    currentStack.set(locale);
    return old;
  }

  public void exit(Locale old)
  {
    currentStack.set(old);
  }

  @Override
  public Locale get()
  {
    Locale result = currentStack.get();
    if (result == null)
    {
      throw new OutOfScopeException("No Locale in scope in this Thread");
    }
    return result;
  }
}
