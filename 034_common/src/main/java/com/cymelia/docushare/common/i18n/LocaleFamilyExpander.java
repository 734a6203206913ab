package com.cymelia.docushare.common.i18n;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Builds the chain of supported locales for a request, ordered from most to least specific.
 */
public class LocaleFamilyExpander {
	
	private Collection<Locale> localeCollection;

	@Inject
	public LocaleFamilyExpander(@Assisted Collection<Locale> localeCollection) {
		// Only locales found in this collection can appear in any expansion.
		this.localeCollection = localeCollection;
	}

	public List<Locale> expand(Locale l) {
		
        String language = l.getLanguage();
        String country = l.getCountry();
        String variant = l.getVariant();
        List<Locale> negotiatedLocaleFamily = new ArrayList<Locale>();
        
        // Example: for fr_CA_X with only fr and fr_CA supported, the result is [fr_CA, fr]; an
        // unsupported level is skipped, not substituted.
        if (!variant.equals("")) {
        	
            Locale locale = new Locale(language, country, variant);
            
            if (localeCollection.contains(locale)) { 
            	negotiatedLocaleFamily.add(locale);
            } // end if variant locale is found in the locales provided
            
        } // end if variant is not empty string
        
        if (!country.equals("")) {
        	
            Locale locale = new Locale(language, country);	
            
            if (localeCollection.contains(locale)) { 
            	negotiatedLocaleFamily.add(locale);
            } // end if country locale is found in the locales provided
            
        } // end if country is not empty string
        
        if (!language.equals("")) {
        	
            Locale locale = new Locale(language);
            
            if (localeCollection.contains(locale)) {
            	negotiatedLocaleFamily.add(locale); 
            } // end if language locale is found in the locales provided
            
        } // end if language is not empty string
        
        // The list may be empty when no level is supported, and the caller then reports the file
        // as missing.
        return negotiatedLocaleFamily;
	}

}
