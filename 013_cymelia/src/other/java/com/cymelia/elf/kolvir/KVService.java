/*
 * Services turn one JDOM document into another, or throw KVException.
 */
package com.cymelia.elf.kolvir;

import org.jdom.Document;

public interface KVService
{
   public Document process(Document thisDoc) throws KVException;
}
