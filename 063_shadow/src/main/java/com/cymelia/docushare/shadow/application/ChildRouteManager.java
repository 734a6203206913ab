package com.cymelia.docushare.shadow.application;

public interface ChildRouteManager extends RouteManager {

    /** Prestart any child resources we have */
    void prestart();

    /** Starting any child resources we have */
    void start();

}
