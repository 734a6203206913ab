package com.cymelia.docushare.pipeline.transforms;

import com.google.inject.Key;
import com.google.inject.OutOfScopeException;
import com.google.inject.Provider;
import com.google.inject.Scope;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * A Guice scope that is entered and exited explicitly, per thread, and may be nested: each
 * {@link #enter()} opens a fresh set of scoped instances on top of the thread's stack and the
 * matching {@link #exit()} drops it, so a transform run from inside another transform gets its
 * own instances and the outer ones come back afterwards.
 * Values known before the scope is used (such as the transform URI) are put in with
 * {@link #seed(Key, Object)}.
 */
public class SimpleStackScope implements Scope {

	/**
	 * initialValue gives each thread its own empty stack, so levels entered on one thread are
	 * never seen by another.
	 */
	private final ThreadLocal<Deque<Map<Key<?>, Object>>> stacks = new ThreadLocal<Deque<Map<Key<?>, Object>>>() {
		@Override
		protected Deque<Map<Key<?>, Object>> initialValue() {
			return new ArrayDeque<Map<Key<?>, Object>>();
		}
	};

	/** Opens a new, empty level of the scope for the current thread. */
	public void enter() {
		stacks.get().push(new HashMap<Key<?>, Object>());
	}

	/** Closes the innermost level of the scope for the current thread. */
	public void exit() {
		Deque<Map<Key<?>, Object>> stack = stacks.get();
		if (stack.isEmpty()) {
			throw new IllegalStateException("No scoping block in progress");
		}
		stack.pop();
		if (stack.isEmpty()) {
			// Dropping the ThreadLocal once the last level closes keeps pooled threads from
			// holding an empty deque; the next get() creates a fresh one.
			stacks.remove();
		}
	}

	/** Puts a value for key into the innermost level of the scope. */
	public <T> void seed(Key<T> key, T value) {
		Map<Key<?>, Object> scopedObjects = getScopedObjectMap(key);
		// Only the innermost level is checked, so a nested level may seed a key that an outer
		// level already holds.
		if (scopedObjects.containsKey(key)) {
			throw new IllegalStateException(String.format(
					"A value for the key %s was already seeded in this scope. Old value: %s New value: %s",
					key, scopedObjects.get(key), value));
		}
		scopedObjects.put(key, value);
	}

	/** Puts a value for the class into the innermost level of the scope. */
	public <T> void seed(Class<T> clazz, T value) {
		seed(Key.get(clazz), value);
	}

	public <T> Provider<T> scope(final Key<T> key, final Provider<T> unscoped) {
		return new Provider<T>() {
			public T get() {
				Map<Key<?>, Object> scopedObjects = getScopedObjectMap(key);
				@SuppressWarnings("unchecked")
				T current = (T) scopedObjects.get(key);
				// The containsKey test caches a null from the provider too, so the provider runs
				// once per level even when it returns null.
				if (current == null && !scopedObjects.containsKey(key)) {
					current = unscoped.get();
					scopedObjects.put(key, current);
				}
				return current;
			}

			@Override
			public String toString() {
				return String.format("%s[%s]", unscoped, SimpleStackScope.this);
			}
		};
	}

	private <T> Map<Key<?>, Object> getScopedObjectMap(Key<T> key) {
		// peek returns null on an empty stack, which is how a call outside enter() and exit() is
		// detected.
		Map<Key<?>, Object> scopedObjects = stacks.get().peek();
		if (scopedObjects == null) {
			throw new OutOfScopeException("Cannot access " + key + " outside of a scoping block");
		}
		return scopedObjects;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
