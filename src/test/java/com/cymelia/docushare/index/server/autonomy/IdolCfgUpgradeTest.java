/*
 * Lays out a log4j config and a minimal IDOL server config without SetMatchFields in a temporary
 * folder. It hands IdolCfgUpgrade an IdolToolImpl over that tree through static fields. It then
 * runs the private upgradeIdolOrContentCfg for idol on an instance made without running the
 * IdolCfgUpgrade constructor, and expects the english section to have gained AugmentSeparators
 * with the value !;. afterwards.
 */
package com.cymelia.docushare.index.server.autonomy;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.common.impl.IdolToolImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Upgrading an IDOL server config: a config without SetMatchFields.PropertyFieldCSVs is upgraded
 * like any other and keeps going to the settings after it.
 */
public class IdolCfgUpgradeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /**
     * This writes a private static field, so the value is shared by every IdolCfgUpgrade instance
     * and stays set after the test.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field f = IdolCfgUpgrade.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    public void configWithoutMatchFieldsIsUpgraded() throws Exception {
        File root = folder.getRoot();
        write(new File(root, "config/log4j.config"),
            "log4j.appender.R.MaxFileSize=1MB\nlog4j.appender.R.MaxBackupIndex=1\n");
        File cfg = new File(root, "IDOLServer/IDOL/AutonomyIDOLServer.cfg");
        write(cfg, "[Server]\nPort=9000\n\n[LanguageTypes]\nDefaultLanguageType=englishUTF8\n"
            + "DefaultEncoding=UTF8\n\n[english]\nHyphenChars=NONE\n\n[Paths]\n");

        IdolToolImpl tool = new IdolToolImpl(new File(root, "IDOLServer").getPath());
        setStatic("idoltool", tool);
        setStatic("language", "englishUTF8");
        // the tool's constructor reads the install home fixed at startup; the tool is given here instead
        Constructor<?> noInit = sun.reflect.ReflectionFactory.getReflectionFactory()
            .newConstructorForSerialization(IdolCfgUpgrade.class, Object.class.getDeclaredConstructor());
        Method upgrade = IdolCfgUpgrade.class.getDeclaredMethod("upgradeIdolOrContentCfg", String.class);
        upgrade.setAccessible(true);
        // noInit.newInstance() yields an IdolCfgUpgrade whose own constructor never ran, so its
        // instance fields keep their defaults and only the static fields set above are in place.
        upgrade.invoke(noInit.newInstance(), "idol");

        assertEquals("!;.", tool.getServerConfigProperty("idol", "english", "AugmentSeparators"));
    }
}
