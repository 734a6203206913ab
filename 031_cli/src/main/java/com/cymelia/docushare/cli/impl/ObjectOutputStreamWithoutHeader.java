package com.cymelia.docushare.cli.impl;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * This class creates a ObjectOutputStream without a header for
 * dumping the configs so they can be read in.
 */
class ObjectOutputStreamWithoutHeader extends ObjectOutputStream {
   /**
    * With no stream header, the output can be appended to a file that already holds one and still
    * be read as a single stream.
    */
   public ObjectOutputStreamWithoutHeader(FileOutputStream out) throws IOException {
      super(out);
   }
   @Override
   protected void writeStreamHeader() throws IOException {
   }
}
