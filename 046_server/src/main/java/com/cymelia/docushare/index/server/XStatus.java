/*
 * Serializable progress record that carries per-class and overall counts, the current chunk, an
 * error and a message to status callbacks, plus the state codes used by the reindex job.
 */
package com.cymelia.docushare.index.server;

import java.io.Serializable;

public class XStatus implements Serializable {
	public int status = 0;
        /**
         * First position of the reported chunk; size below is its object count.
         */
        public int chunkstart = 0;
        public int size = 0;
	public int totalIndexed = 0;
        public int totalClassIndexed = 0;
	public int totalCount = 0;
	public int totalClassCount = 0;
        public int totalChunkIndexed = 0;
	public String classname = null;
	public Exception excp = null;
	public String msg = null;
	public Object extra = null;

        /**
         * State codes stored in status: READY after init, RUNNING during the class loop, STOPPED
         * after an error or a stop.
         */
        public static final int NOT_READY = 0;
        public static final int READY = 1;
        public static final int RUNNING = 2;
        public static final int DONE = 3;
        public static final int STOPPED = 4;
        public static final int GETTINGDATA = 5;
        public static final int HASDATA = 6;
}
