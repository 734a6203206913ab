package com.cymelia.raptor.kite.intake;

public interface FieldFormat {

    public String formatValue(String original, String proposedFormat);

}
