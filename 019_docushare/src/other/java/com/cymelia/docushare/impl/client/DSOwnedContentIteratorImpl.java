/*
 * Wraps a database result iterator and turns each row into an owned-content item that holds the
 * row's file count, its byte count and a user object built by the session's server. The iterator
 * counts as closed once the dbIterator field is null. close() sets that field, and nextContentItem
 * calls close() on its own when the underlying iterator returns a null row.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSOwnedContentIterator;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.object.DSOwnedContentItem;
import com.cymelia.docushare.object.DSUser;

public class DSOwnedContentIteratorImpl extends DSSessionObjectImpl implements DSOwnedContentIterator
{

	protected DbResultIterator dbIterator;

	public DSOwnedContentIteratorImpl(DSSessionImpl session,
			DbResultIterator dbIterator)
	{
		super(session);
		if (dbIterator == null)
			throw new NullPointerException();

		this.dbIterator = dbIterator;
	}

	public boolean hasNext() throws DSException
	{
		if (dbIterator == null)
			return false;

		return dbIterator.hasNext();
	}

	public DSOwnedContentItem nextContentItem() throws DSException
	{
		if (dbIterator == null)
			throw new DSException(13, "Iterator closed");

		// A null row marks the end of the results, so the iterator is closed before the exception
		// is thrown.
		DbResultItem dbobj = dbIterator.next();
		if (dbobj == null)
		{
			close();
			throw new DSException(13, "No such element");
		}

		// The cast assumes the server builds a DSUser from this row; any other type raises
		// ClassCastException.
		DSUser dsUser = (DSUser) session.server.createJavaObject(session, dbobj);
		
		return new DSOwnedContentItemImpl(dbobj.getFileCount(), dbobj.getByteCount(), dsUser);
	}

	public Object next() throws DSException {
		return nextContentItem();
	}

	public boolean isClosed()
	{
		return (dbIterator == null);
	}

	public void close() throws DSException
	{
		if (dbIterator == null)
			return;

		try
		{
			dbIterator.close();
		}
		finally
		{
			// The field is cleared even when the underlying close throws, so the iterator still
			// counts as closed afterwards.
			dbIterator = null;
		}
	}

	public int size() throws DSException
	{
		// A closed iterator throws NullPointerException here, not DSException.
		if (dbIterator == null)
			throw new NullPointerException();
		return dbIterator.size();
	}

	protected void finalize() throws Throwable
	{
		try
		{
			close();
		}
		finally
		{
			super.finalize();
		}
	}

	public void reset() throws DSException
	{
		dbIterator.reset();
	}

}
