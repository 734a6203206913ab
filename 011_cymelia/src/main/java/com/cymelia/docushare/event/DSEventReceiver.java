package com.cymelia.docushare.event;

import com.cymelia.docushare.DSException;

/**
 * Implementations of <code>DSEventReceiver</code> allow persistence messaging between a backend server and a
 * client which a client receives event messages from a backend server. To establish this connection, a
 * client calls a <code>DSSession</code> and <code>DSAdmin</code>
 * <code>receiveEvents(java.lang.String[] categories)</code>
 * or <code>receiveEvents(java.lang.String[] categories, java.lang.String queueName)</code> method.
 * The returning object is an unique <code>DSEventReceiver</code>.
 *
 */
public interface DSEventReceiver {

    /**
     * Get queued events from the backend server. If no events are ready to be sent from the backend server,
     * this method will block until events are available.
     * @param count the maximum number of events to return.
     * @return an array of {@link com.cymelia.docushare.event.DSEventObj DSEventObj}.
     * @throws DSException
     */
    public DSEventObj[] receiveEvents(int count) throws DSException;
    /**
     * Same as receiveEvents(int) but waits at most time milliseconds. Per the commitEvent notes,
     * the set from the previous receiveEvents(int) is committed first and the wait starts anew.
     */
    public DSEventObj[] receiveEvents(int count, long time) throws DSException;
    /**
     * Get queued events from the backend server. If <code>time</code> expires before any events become
     * available, this method will return null.
     * @param time the maximum time to wait in milliseconds.
     * @param batchSize, return the next batch of number of event objects with this maximum size, count is <= batchSize
     * @return an array of {@link com.cymelia.docushare.event.DSEventObj DSEventObj}.
     * @throws DSException
     */
    public DSEventObj[] receiveEvents(int count, int batchSize, long time) throws DSException;

    /**
     * Acknowledges that this object has processed the provided <code>DSEventObj</code>.
     * When  <code>receiveEvents(int)</code> or <code>receiveEvents(int, int, long)</code>
     * is called, the backend trigger service sends event objects to the
     * client event queue asynchronously. Some details about how the client event queue receive event
     * objects is defined as following:
     *
     * Each call to receiveEvent will return <= batch size event objects. Each batch is associated with a unique
     * batchID and, within the batch, is in sequential event number order starting with 1. This allow recovery
     * of event objects down for one batch when the previous this batch finishes processing. When calling
     * <code>receiveEvents(int)</code>, the following is automatically done: commit the current object(s)
     * returned from the last receiveEvents(int) call and get some more if new event objects are in the
     * client event queue.
     *
     * When call <code>receiveEvents(int, long)</code>, the init object set returned from the last
     * <code>receiveEvents(int)</code> is automatically committed and a new <code>receiveEvents(int)</code> is executed
     * except the <code>timeout</code> is reset.
     *
     * When calling <code>receiveEvents(int, int, long)</code>, the init object set returned from the last
     * <code>receiveEvents(int, int, long)</code> is automatically committed and a new <code>receiveEvents(int, int, long)</code>
     * is executed right the way except the <code>timeout</code> is reset.
     *
     * So, <code>receiveEvents(int, long) or </code>receiveEvents(int, int, long)</code>is normally used instead that
     * <code>receiveEvents(int)</code> got called. If a list of objects is to be processed by the client app, the best
     * sequence is to retrieve a batch of objects with <code>receiveEvents(int, int, long)</code>, process all objects
     * within the batch and commit that batch with <code>commitBatch(DSEventBatch b)</code>, then retrieve the next batch.
     *
     * @param  event  <code>DSEventObj</code>
     * @throws DSException
     */
    public void commitEvent(DSEventObj event) throws DSException;
    /**
     * Array form of commitEvent(DSEventObj), acknowledging several events in one call instead of
     * one at a time.
     */
    public void commitEvent(DSEventObj[] events) throws DSException;

    /**
     * Get the latest (uncommitted) event batch.
     * @return  the latest event batch.
     */
    public DSEventBatch getBatch() throws DSException;

    /**
     * Get up to this number of recent event batches. Recent events across the system  will be uniformly distribute between consumers of
     * an event queue. Many consumers could potentially be using this method at the same time. To avoid duplicate events being sent
     * to multiple consumers it is essential that the consumer can retrieve a small set of data , process it and then commit that work
     * all within a reasonably short time window. A rule of thumb is to use a batch size order of 100. The returned batches are committed,
     * that is the events in them are removed from the event queue as part of the retrieve operation. In other words, maximum of count
     * batches will be returned, with each batch containing up to batchSize number of event objects.
     * @param  count      max. number of batches to be received
     * @param  batchSize  max. event objects in a batch
     * @param  time       max. time to wait for an event in milliseconds
     * @return an array of <code>DSEventBatch</code>.
     */
    public DSEventBatch[] getBatches(int count, long batchSize, long time) throws DSException;

    /**
     * Acknowledges that this object has processed the  <code>DSEventBatch</code>.
     * @param batch the event batch whose events are to be committed.
     * @throws DSException
     */
    public void commitBatch(DSEventBatch batch) throws DSException;
    /**
     * Array form of commitBatch. Batches returned by getBatches are already removed from the queue
     * when retrieved, so this is for batches taken with getBatch.
     */
    public void commitBatches(DSEventBatch[] batches) throws DSException;


    /**
     * Get the number of events waiting in the queue. This is an
     * expensive call on the server for an SQL database implementation of the event queue. Using this method should be done with consideration.
     * @return the number of queued events.
     * @throws DSException
     */
    public int getQueuedEventCount() throws DSException;

    /**
     * Close the <code>DSEventReceiver</code> and free any resources.
     */
    public void close() throws DSException;

    /**
     * Name of the event queue this receiver reads from. Receivers can be opened with or without an
     * explicit queueName.
     */
    public String getQueueName();

}
