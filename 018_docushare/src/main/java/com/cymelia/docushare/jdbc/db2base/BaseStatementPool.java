package com.cymelia.docushare.jdbc.db2base;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Holds a doubly linked list of idle statements. head is the oldest entry and tail the newest;
 * "previous" leads from head toward tail and "next" from tail toward head.
 */
public final class BaseStatementPool {

	private static String footprint = "$Revision:   1.8.1.0  $";

	public static final int TYPE_PREPARED_STATEMENT = 1;
	public static final int TYPE_CALLABLE_STATEMENT = 2;

	BasePoolListNode head;
	BasePoolListNode tail;
	int maxPoolSize;
	int poolSize = 0;
	boolean countingEnabled;
	long numHits;
	long numMisses;
	boolean poolIsFrozen;

	//*****************************************************
	// Get/Set Methods                                    *
	//******************************************************

	BaseStatementPool(int requestedMaxPoolSize) {
		maxPoolSize = requestedMaxPoolSize;
		numHits = 0L;
		numMisses = 0L;
		countingEnabled = true;
		poolIsFrozen = false; // the pool starts out as not frozen.
	}

	// The application can use the following 2 functions to walk the
	// list of statements in the pool.

	public BasePoolListNode getHead() {
		return head;
	}

	public BasePoolListNode getTail() {
		return tail;
	}

	// The application can use this function to determine how big
	// the pool actually is, rather than constantly calling maxPoolSize
	// and worrying about whether or not that much is in the pool.
	public int getPoolSize() {
		return poolSize;
	}

	public long getNumHits() {
		return numHits;
	}

	public long getNumMisses() {
		return numMisses;
	}

	public void resetCounts() {
		numHits = 0L;
		numMisses = 0L;
	}

	public void setCountingEnabled(boolean onOrOff) {
		countingEnabled = onOrOff;
	}

	public int getMaxPoolSize() {
		return maxPoolSize;
	}

	/**
	 * Shrinking below the current size closes statements from the head, so the oldest ones go
	 * first.
	 */
	public void setMaxPoolSize(int requestedMaxPoolSize) {
		maxPoolSize = requestedMaxPoolSize;
		if (poolSize > maxPoolSize) {

			// The case where nothing can be in the pool.
			// We can take care of this case easily and efficiently
			// by invoking empty();
			if (maxPoolSize <= 0) {
				empty();
			}
			else {

				// Example: 5 pooled, new maximum 3, so diff is 2 and the two oldest statements are
				// closed.
				int diff = poolSize - maxPoolSize;

				for (int i = diff; i > 0; i--) {

					// If you have to reduce the size, then begin by
					// forever closing the head statement.
					try {
						head.statement.close();
					}
					catch (SQLException e1) {
						// ignored
					}

					// Update the head pointer.
					head = head.previous;
				}

				poolSize = maxPoolSize;

			}
		}
	}

	//************************************************
	// Poolable Statement Creation                   *
	//*************************************************

	PreparedStatement makePreparedStatementPoolable(BasePreparedStatement newStatement) {
		// The wrapper and the statement point at each other; putStatement clears this link again
		// when the statement returns to the pool.
		BasePreparedStatementPoolable pps =
			BaseClassUtility.classCreator.createPreparedStatementPoolable(newStatement, this);
		newStatement.poolWrapper = pps;

		return pps;
	}

	CallableStatement makeCallableStatementPoolable(BaseCallableStatement newStatement) {
		BaseCallableStatementPoolable pcs =
			BaseClassUtility.classCreator.createCallableStatementPoolable(newStatement, this);
		newStatement.poolWrapper = pcs;

		return pcs;
	}

	//**************************************************
	// Statement Pool entry                            *
	//***************************************************

	// The API for putting a prepared statement and putting a
	// callable statement in the pool is the same except for
	// the final call (putStatement)
	public void putPreparedStatement(BasePreparedStatement newStatement) {
		// A statement whose parameters cannot be cleared is closed instead of pooled, so a later
		// caller never receives old bindings.
		try {
			newStatement.clearParameters();
		}
		catch (SQLException e) {
			try {
				newStatement.close();
			}
			catch (SQLException e2) {
				// ignored
			}
			return;
		}
		putStatement(TYPE_PREPARED_STATEMENT, newStatement);
	}

	public void putCallableStatement(BaseCallableStatement newStatement) {
		try {
			newStatement.clearParameters();
		}
		catch (SQLException e) {
			try {
				newStatement.close();
			}
			catch (SQLException e2) {
				// ignored
			}
			return;
		}
		putStatement(TYPE_CALLABLE_STATEMENT, newStatement);
	}

	/**
	 * Batch, open results and internal state are reset first; if any step fails the statement is
	 * closed and not pooled.
	 */
	private void putStatement(int statementType, BasePreparedStatement newStatement) {

		// Clean up the internal control blocks of this parameter.
		try {
			newStatement.clearBatchInternal();
			newStatement.closeCurrentResults(
				3,
				false /* downgradeCursorToGettable */
			);
			newStatement.implStatement.reset();

		}
		catch (SQLException e) {
			try {
				newStatement.close();
			}
			catch (SQLException e2) {
				// ignored
			}
			return;
		}

		// Attempt the addition.
		BasePoolListNode newNode = new BasePoolListNode();
		newNode.statement = newStatement;
		newNode.statementType = statementType;

		// The new node becomes tail and links to the old tail through next; the old tail links
		// back through previous.
		BasePoolListNode temp = tail;
		tail = newNode;
		tail.next = temp;
		tail.previous = null;

		newStatement.poolWrapper = null; // for the garbage collector

		if (temp != null)
			temp.previous = tail;
		// On an empty list the single node is both head and tail.
		if (head == null)
			head = tail;

		poolSize++;
		// Going over the maximum evicts the head, the least recently returned statement. Example:
		// maximum 2 holding A (head) and B; adding C closes A and makes B the head.
		if (poolSize > maxPoolSize) {

			// Get rid of one statement to make room for the
			// new one.  Make sure to close the statement that's
			// going away.
			try {
				head.statement.close();
			}
			catch (SQLException e1) {
				// Nothing to really do here.
			}

			head = head.previous;
			head.next = null;
			poolSize--;
		}

	}

	//**************************************************
	// Statement Pool lookup                           *
	//***************************************************

	public PreparedStatement getPreparedStatement(
		String sql,
		int resultSetType,
		int resultSetConcurrency,
		boolean autoGeneratedKeysRequested,
		String[] requestedKeyColumns) {
		return (PreparedStatement) getStatement(
			TYPE_PREPARED_STATEMENT,
			sql,
			resultSetType,
			resultSetConcurrency,
			autoGeneratedKeysRequested,
			requestedKeyColumns);
	}

	public CallableStatement getCallableStatement(String sql, int resultSetType, int resultSetConcurrency) {
		return (CallableStatement) getStatement(
			TYPE_CALLABLE_STATEMENT,
			sql,
			resultSetType,
			resultSetConcurrency,
			false, /* autoGeneratedKeysRequested */
			null /* requestedKeyColumns */
		);
	}

	/**
	 * Two null arrays match, one null does not; elements compare in order and must be equal in
	 * position, so reordered key columns miss.
	 */
	private boolean match(String[] a, String[] b) {
		if (a == null) {
			if (b == null) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			if (b == null) {
				return false;
			}
		}

		if (a.length != b.length) {
			return false;
		}

		int size = a.length;

		for (int i = 0; i < size; i++) {
			// A null element in the first array would throw here.
			if (a[i].compareTo(b[i]) != 0) return false;
		}
		return true;
	}

	// getPreparedStatement() and getCallableStatement() can share
	// the code below.
	private Statement getStatement(
		int statementType,
		String sql,
		int resultSetType,
		int resultSetConcurrency,
		boolean autoGeneratedKeysRequested,
		String[] requestedKeyColumns) {

		BasePoolListNode currList = head;

		// Iterate through the list, starting at the head.
		while (currList != null) {
			// A hit needs the same kind, same original SQL, result set type, concurrency and
			// generated-key request, since a pooled statement is reused as is.
			if (
				(currList.statementType == statementType)
					&& currList.statement.implStatement.sql.getOriginal().equals(sql)
					&& (currList.statement.requestedResultSetType == resultSetType)
					&& (currList.statement.requestedResultSetConcurrency == resultSetConcurrency)
					&& (currList.statement.implStatement.autoGeneratedKeysRequested == autoGeneratedKeysRequested)
					&& match(currList.statement.implStatement.requestedKeyColumns, requestedKeyColumns)) {

				// Take out currList !

				if (currList.previous != null)
					currList.previous.next = currList.next;
				if (currList.next != null)
					currList.next.previous = currList.previous;

				// Removing the head makes the next newer node the head; removing the tail makes
				// the next older node the tail.
				if (currList == head) {
					head = head.previous;
				}
				if (currList == tail) {
					tail = tail.next;
					// If tail had no older node it was the only one, and head is already null by
					// now, so the list becomes empty.
					if (tail == null) {
						tail = head;
					}
				}

				// Completed the removal.
				poolSize--;

				// Hits and misses are only counted while counting is enabled; resetCounts zeroes
				// both.
				if (countingEnabled) {
					numHits++;
				}
				// The returned object is a fresh poolable wrapper, not the pooled node.
				if (statementType == TYPE_CALLABLE_STATEMENT) {
					return makeCallableStatementPoolable((BaseCallableStatement) (currList.statement));
				}
				else {
					return makePreparedStatementPoolable(currList.statement);
				}

			}

			// Didn't find a match, continue iterating.
			currList = currList.previous;
		}

		// Couldn't find anything.
		if (countingEnabled) {
			numMisses++;
		}
		return null;
	}

	/**
	 * Closes every statement from oldest to newest, ignoring close errors, and leaves the pool
	 * empty.
	 */
	public void empty() {
		while (head != null) {
			try {
				head.statement.close();
			}
			catch (SQLException e) {
				// ignored
			}
			head = head.previous;
		}
		poolSize = 0;
		tail = null;
	}

	// BasePoolListNode is simply a linked list of Statement references.
	// Note that the nested class is not static, it refers
	// back to the containing object.

	public class BasePoolListNode {

		public BasePreparedStatement getStatement() {
			return statement;
		}

		public int getStatementType() {
			return statementType;
		}

		BasePreparedStatement statement;
		int statementType;
		BasePoolListNode previous; // Previous on the linked list.
		BasePoolListNode next; // Next on the linked list.

		public BasePoolListNode getPrevious() {
			return previous;
		}

		public BasePoolListNode getNext() {
			return next;
		}
	}

	public boolean isFrozen() {
		return poolIsFrozen;
	}

	/**
	 * Freezing marks each pooled statement as able to go back to the pool; unfreezing leaves those
	 * marks as they are.
	 */
	public void setFrozen(boolean f) {
		poolIsFrozen = f;
		if (f) {
			// mark every statement in the pool as able to go back to the pool.
			BasePoolListNode nextIn = head;

			while (nextIn != null) {
				nextIn.statement.canGoBackToPool = true;
				nextIn = nextIn.previous;
			}
		}
	}

}
