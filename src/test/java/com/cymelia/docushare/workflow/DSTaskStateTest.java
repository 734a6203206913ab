/*
 * Serializes DSTaskState.ACTIVE, reads it back and checks that a HashSet holding the constant
 * contains the copy, which needs equals and hashCode to agree across serialization.
 */
package com.cymelia.docushare.workflow;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** A task state that came over the wire is found among the state constants. */
public class DSTaskStateTest {

    @Test
    public void deserializedStateIsFoundInASet() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(DSTaskState.ACTIVE);
        out.close();
        // The copy comes from a fresh ObjectInputStream, so it may be a different instance from
        // ACTIVE.
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertTrue(new HashSet<DSTaskState>(Arrays.asList(DSTaskState.ACTIVE)).contains(copy));
    }
}
