/*
 * Writes a temporary qq language message file, reads it through MessageFileImpl for the locale
 * qq_ZZ, and then removes the file and any folders it needed.
 */
package com.cymelia.docushare.subscription.impl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A message file read for a locale with a country, as the install's languages may name it. */
public class MessageFileImplTest {

    @Test
    public void messagesOfTheLanguageFileAreReadAsWritten() throws Exception {
        File f = new File(MessageFileImpl.messageBase + "_qq.properties");
        List<File> made = new ArrayList<File>();
        // Collects each missing parent folder from the nearest upward, so the finally block
        // deletes child before parent.
        for (File d = f.getParentFile(); d != null && !d.exists(); d = d.getParentFile()) {
            made.add(d);
        }
        f.getParentFile().mkdirs();
        try {
            try (Writer w = new FileWriter(f)) {
                w.write("intro.text.date_time_format=dd/MM/yyyy HH:mm\n"
                    + "intro.text.date_short_format=dd/MM/yyyy\n"
                    + "prop.label.owner=Propri\\u00e9taire de l'objet\n"
                    + "body.text.propvalpair={0}: {1}\n");
            }
            // The asserted texts exist only in the qq file just written, so qq_ZZ is answered from
            // its language's file.
            MessageFileImpl mf = new MessageFileImpl("qq_ZZ");
            assertEquals("Propri\u00e9taire de l'objet", mf.getMessage("prop.label.owner"));
            assertEquals("Titre: l'objet", mf.getMessage("body.text.propvalpair", new Object[] { "Titre", "l'objet" }));
            // body.text.none is not in the file, so the given default aucun comes back.
            assertEquals("aucun", mf.getMessage("body.text.none", new Object[] { "x" }, "aucun"));
        } finally {
            f.delete();
            for (File d : made) {
                d.delete();
            }
        }
    }
}
