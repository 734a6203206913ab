package com.cymelia.raptor.kite.intake;

import org.jdom.Attribute;
import org.jdom.Element;

public interface MetaDataObserver
{
public void start();

public void processAttribute(Attribute attribute);

public void processElement(Element element);

public void end();
}
