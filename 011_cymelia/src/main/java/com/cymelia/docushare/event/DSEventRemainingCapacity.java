/*
 * Holds one event queue's name with three counts given by its creator: remaining capacity, queue
 * limit and total handle count. All four fields are private, set once in the constructor and only
 * read back by the getters afterwards.
 */
package com.cymelia.docushare.event;

import java.io.Serializable;

public class DSEventRemainingCapacity implements Serializable{
    private String queueName = null;
    private int remainingCapacity;
    private int queueLimit;
    private int totalHandleCount;
    public DSEventRemainingCapacity(String queueName, int remainingCapacity, int queueLimit, int totalHandleCount){
        this.queueName = queueName;
        this.remainingCapacity = remainingCapacity;
        this.queueLimit = queueLimit;
        this.totalHandleCount = totalHandleCount;
    }
    public String getQueueName(){
        return queueName;
    }
    public int getRemainingCapacity(){
        return remainingCapacity;
    }
    public int getQueueLimit(){
        return queueLimit;
    }
    public int getTotalHandleCount(){
        return totalHandleCount;
    }
}
