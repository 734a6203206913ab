/*
 * Stand-in for DB2LocalMessages of the bundled DB2 driver's implementation layer, whose DRDA wire protocol is not
 * shipped; this holds only the members the driver calls.
 */
package com.cymelia.docushare.jdbc.db2;

import com.cymelia.docushare.jdbc.db2base.BaseMessages;

/** The DB2 driver's own messages (numbers from 7000); their texts are given as BaseMessages gives them. */
public class DB2LocalMessages {

    private final BaseMessages messages = new BaseMessages(null);

    public String getString(int code, String[] replacements) {
        return messages.getString(code, replacements);
    }
}
