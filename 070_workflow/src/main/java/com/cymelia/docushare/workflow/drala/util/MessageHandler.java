package com.cymelia.docushare.workflow.drala.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * The texts of the workflow studio dialogs, read from the messages file of the workflow
 * configuration directory, &lt;install&gt;/drala/dwe/conf/messages.properties, or from its
 * variant for the default locale's language (messages_fr.properties, ...) when there is one. A
 * text may hold several variants separated by '|'; getValue picks one by its index.
 */
public final class MessageHandler {

    /**
     * Made once by getMessageHandler and kept for the life of the JVM; a later change of the file
     * or of the default locale is not seen.
     */
    private static MessageHandler mInstance = null;

    private final Properties mMessages = new Properties();

    private MessageHandler(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            mMessages.load(in);
        } finally {
            in.close();
        }
    }

    /**
     * The message handler, loading the messages file on first use.
     *
     * @throws FileNotFoundException when there is no messages file
     * @throws IOException when it cannot be read
     */
    public static synchronized MessageHandler getMessageHandler() throws FileNotFoundException, IOException {
        if (mInstance == null) {
            // Without this system property no file can be located, which is reported as
            // FileNotFoundException.
            String home = System.getProperty("com.cymelia.docushare.install");
            if (home == null) {
                throw new FileNotFoundException("com.cymelia.docushare.install is not set");
            }
            File dir = new File(home + File.separator + "drala" + File.separator + "dwe" + File.separator + "conf");
            // Only the language counts: a default locale fr_CA picks messages_fr.properties;
            // without that file the plain messages.properties is read.
            File file = new File(dir, "messages_" + Locale.getDefault().getLanguage() + ".properties");
            if (!file.exists()) {
                file = new File(dir, "messages.properties");
            }
            // If loading throws, mInstance stays null and the next call tries again.
            mInstance = new MessageHandler(file);
        }
        return mInstance;
    }

    /**
     * The text for a key: the variant with the given index, or the key itself when the file has
     * no such text.
     */
    public String getValue(String key, int index) {
        String value = mMessages.getProperty(key);
        if (value == null) {
            return key;
        }
        String[] variants = value.split("\\|");
        // "Yes|Oui" with index 1 gives "Oui"; index 5 or -1 gives "Yes". Trailing empty variants
        // are dropped by split, so "Yes|" with index 1 also gives "Yes".
        return (index >= 0 && index < variants.length) ? variants[index] : variants[0];
    }
}
