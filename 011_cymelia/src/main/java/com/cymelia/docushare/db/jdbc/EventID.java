package com.cymelia.docushare.db.jdbc;

/**
 * Identifies a stored event by its batch and its sequence number in the batch; equal when both
 * are, so that it can key the maps that setupDatabase builds while moving events.
 */
class EventID {

    final String batchID;
    final int sequenceNumber;

    EventID(String batchID, int sequenceNumber) {
        this.batchID = batchID;
        this.sequenceNumber = sequenceNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EventID)) {
            return false;
        }
        EventID other = (EventID) o;
        // Both fields must match; two null batch ids count as equal.
        return sequenceNumber == other.sequenceNumber
               && (batchID == null ? other.batchID == null : batchID.equals(other.batchID));
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null batch hashes as 0, so (null, 3) hashes to 3.
        return (batchID == null ? 0 : batchID.hashCode()) * 31 + sequenceNumber;
    }
}
