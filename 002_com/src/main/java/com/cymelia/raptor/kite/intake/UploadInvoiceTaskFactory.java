package com.cymelia.raptor.kite.intake;

import com.google.inject.assistedinject.Assisted;

import java.nio.file.Path;

import org.jdom.Element;

public interface UploadInvoiceTaskFactory
{
    /**
     * The assisted names must match UploadInvoiceTask's constructor; note that the parent is named
     * "invoiceParent" here.
     */
    public UploadInvoiceTask create(@Assisted("invoiceParent") String invoiceParent, @Assisted Path source, @Assisted("config") Element config, @Assisted("documents") Element documents, @Assisted CIMRestartRecovery cimRecovery, @Assisted TaskCompletionObserver completionObserver, @Assisted("token") String token);
}
