/*
 * Writes the object stream header only for the first instance in the JVM: the super constructor
 * calls writeStreamHeader while the static count is still 0, and each later instance sees count 1.
 */
package com.cymelia.docushare.cli.impl;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * ObjectOutputStreamWithHeader for dumping config.
 */
class ObjectOutputStreamWithHeader extends ObjectOutputStream {
   static {
      count = 0;
   }
   public ObjectOutputStreamWithHeader(FileOutputStream out) throws IOException {
      super(out);
      count = 1;
   }
   @Override
   protected void writeStreamHeader() throws IOException {
      if (count == 0) {
         super.writeStreamHeader();
      }
   }
 static int count;
}
