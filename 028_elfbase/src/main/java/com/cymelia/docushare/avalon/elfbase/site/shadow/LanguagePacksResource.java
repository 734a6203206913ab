/*
 * Answers a GET on /shadow/elf/languagePacks with an XML document that lists every injected locale
 * as a language tag. The entry equal to the injected default locale is marked with default="true".
 * Both values come from named Guice bindings, and the "default" one is bound in the site module to
 * DefaultLocaleProvider.
 */
package com.cymelia.docushare.avalon.elfbase.site.shadow;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import java.util.Collection;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/languagePacks")
@Documentation("documentation.xml")
public class LanguagePacksResource extends ShadowResource {

  private final Collection<Locale> localeCollection;
  private final Locale defaultLocale;

  /**
   * Get the locale collection and the default locale
   * through context bound named services
   */
  @Inject
  public LanguagePacksResource(
      @Named("com.cymelia.docushare.shadow.i18n.localecollection") Collection<Locale> localeCollection, 
      @Named("default") Locale defaultLocale
      ) {      
    this.localeCollection = localeCollection;
    this.defaultLocale = defaultLocale;
  }
    
  @Get("xml")
  public Representation represent() throws ResourceException {
    Element langs = new Element("languagePackLocales");

    // Entries keep the collection's iteration order, and an empty collection yields an empty
    // languagePackLocales root. If no entry equals the default locale, no element carries the
    // attribute; if several do, each is marked.
    for (Locale l : localeCollection) {
      Element thisLocale = new Element("locale").addContent(l.toLanguageTag());

      if (l.equals(defaultLocale)) {
        thisLocale.setAttribute("default", "true");
      }
      langs.addContent(thisLocale);
    }

    return createJDOMRepresentation( MediaType.APPLICATION_XML, new Document(langs));
  }
}
