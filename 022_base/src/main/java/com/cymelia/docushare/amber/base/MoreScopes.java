package com.cymelia.docushare.amber.base;

import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.Scope;

/**
 * Scopes beyond those Guice supplies.
 */
public final class MoreScopes {

  private MoreScopes() {
  }

  /**
   * One instance per binding, like {@code Scopes.SINGLETON}, but built only when it is first
   * injected, even when the injector runs in Stage.PRODUCTION (where Guice builds singletons
   * eagerly). Bound to {@link LazySingleton} by AmberBaseModule.
   */
  public static final Scope LAZY_SINGLETON = new Scope() {
    public <T> Provider<T> scope(final Key<T> key, final Provider<T> unscoped) {
      return new Provider<T>() {
        // Volatile so a thread that sees a non-null instance also sees it fully built.
        private volatile T instance;

        public T get() {
          T result = instance;
          if (result == null) {
            synchronized (this) {
              // Read again under the lock, because another thread may have built the instance
              // while this one waited.
              result = instance;
              if (result == null) {
                // A null result is never cached, so unscoped is called again on every later get.
                result = unscoped.get();
                instance = result;
              }
            }
          }
          return result;
        }

        @Override
        public String toString() {
          return String.format("%s[%s]", unscoped, LAZY_SINGLETON);
        }
      };
    }

    @Override
    public String toString() {
      return "MoreScopes.LAZY_SINGLETON";
    }
  };
}
