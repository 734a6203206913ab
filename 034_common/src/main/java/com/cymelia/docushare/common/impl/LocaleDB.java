package com.cymelia.docushare.common.impl;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns locale names as the configuration files write them ("en", "en_US",
 * "ja_JP_x", also with '-') into Locales, keeping each one made.
 */
public class LocaleDB
{
    private static final Map<String, Locale> locales = new ConcurrentHashMap<String, Locale>();

    private LocaleDB()
    {
    }

    public static Locale getLocale(String name)
    {
        String key = name.trim();
        Locale locale = locales.get(key);
        if (locale == null)
        {
            String[] parts = key.split("[_-]", 3);
            String language = parts[0];
            String country = (parts.length > 1) ? parts[1] : "";
            String variant = (parts.length > 2) ? parts[2] : "";
            locale = new Locale(language, country, variant);
            locales.put(key, locale);
        }
        return locale;
    }
}
