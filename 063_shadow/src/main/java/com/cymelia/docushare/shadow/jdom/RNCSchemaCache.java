/*
 * Loads compiled RELAX NG compact schemas by URI and keeps each one with an expiry time.
 * loadSchema asks the memoizer for a provider, which the nested Computer builds by resolving the
 * URI through a ResourceAccessURIResolver. It then parses the result with Jing's compact reader
 * and stamps an expiry from the resolver's max age. An expired provider is dropped and computed
 * once more. reset clears all entries, and expire drops stale ones in bulk.
 */
package com.cymelia.docushare.shadow.jdom;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.thaiopensource.util.PropertyMap;
import com.thaiopensource.util.PropertyMapBuilder;
import com.thaiopensource.validate.IncorrectSchemaException;
import com.thaiopensource.validate.Schema;
import com.thaiopensource.validate.SchemaReader;
import com.thaiopensource.validate.ValidateProperty;
import com.thaiopensource.validate.rng.CompactSchemaReader;
import com.cymelia.docushare.common.concurrent.Computable;
import com.cymelia.docushare.common.concurrent.ExpirableMemoizer;
import com.cymelia.docushare.shadow.application.config.ConfigReset;
import com.cymelia.docushare.shadow.resource.ResourceAccessURIResolver;
import com.cymelia.docushare.shadow.restlet.Statistics;

import java.io.IOException;
import java.net.URI;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@Singleton
public class RNCSchemaCache implements ConfigReset {

    private final ExpirableMemoizer<URI, ExpirableProvider<Schema>> cache;

    /**
     * Inject Constructor
     * 
     * @param computer
     */
    @Inject
    public RNCSchemaCache(final Computer computer) {
        cache = new ExpirableMemoizer<URI, ExpirableProvider<Schema>>(computer);
    }

    /**
     * Convert a URI to be resolved as an input source to an RNC schema
     * 
     * @param schemaURI
     * @return the schema, or null if none is available
     * @throws SchemaCacheException
     */
    public Schema loadSchema(final URI schemaURI) throws SchemaCacheException {
        try {

            /*
             * loop twice - once for the first time when the cache doesn't contain and once for
             * after we've expired the value.
             */
            for (int i = 0; i < 2; i++) {
                // Each pass returns a live schema, gives up on a null provider, or expires the
                // stale entry so that the second pass computes a fresh one. If the second pass
                // also yields an expired provider, the loop ends and null is returned.
                final ExpirableProvider<Schema> provider = cache.compute(schemaURI);
                if (provider == null) {
                    break;
                } else if (provider.isExpired()) {
                    cache.expire(schemaURI);
                } else {
                    return provider.get();
                }

            }
        } catch (final InterruptedException e) {
            // Restores the interrupt flag that catching cleared, then falls through to return
            // null.
            Thread.currentThread().interrupt();
        }
        return null;
    }

    /**
     * Remove all Schema's from all caches
     */
    public void reset() {
        // Discards every entry, expired or not, unlike expire below, which targets stale ones.
        cache.clear();
    }

    /**
     * Expire all cached items that have expired
     */
    public void expire() {
        try {
            cache.expire();
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A Computable to get the RNC Schema. The companion class loads on behalf of the cache.
     * 
     *
     */
    static class Computer implements Computable<URI, ExpirableProvider<Schema>> {

        /**
         * Fallback lifetime, used when the resolver reports a max age of zero.
         */
        private static final int ONE_HOUR_IN_S = 3600;
        private final Provider<ResourceAccessURIResolver> resourceAccessURIResolverProvider;
        private final Provider<Statistics> statisticsProvider;

        /**
         * Constructor
         * 
         * @param resourceAccessURIResolverProvider
         * @param statisticsProvider
         */
        @Inject
        Computer(final Provider<ResourceAccessURIResolver> resourceAccessURIResolverProvider,
                final Provider<Statistics> statisticsProvider) {
            this.statisticsProvider = statisticsProvider;
            this.resourceAccessURIResolverProvider = resourceAccessURIResolverProvider;
        }

        private InputSource uriToInputSource(final URI uri,
                final ResourceAccessURIResolver resourceAccessURIResolver) throws SAXException {
            try {
                final Source source = resourceAccessURIResolver.resolve(uri.toString(), null, true);
                // A null source means the resolver found nothing; compute then returns null, which
                // loadSchema treats as no schema.
                return source == null ? null : SAXSource.sourceToInputSource(source);
            } catch (final TransformerException e) {
                throw new SAXException("Unable to load RNC schema " + uri, e);
            }
        }

        /** {@inheritDoc} */
        public ExpirableProvider<Schema> compute(final URI schemaURI) {
            // A null URI yields no provider rather than an exception.
            if (schemaURI == null) {
                return null;
            }
            // Start of the timing reported to Statistics; it covers both resolving and parsing.
            final long startTime = System.currentTimeMillis();

            final ResourceAccessURIResolver resourceAccessURIResolver =
                    resourceAccessURIResolverProvider.get();

            InputSource inputSource;
            try {
                inputSource = uriToInputSource(schemaURI, resourceAccessURIResolver);
            } catch (final SAXException e1) {
                // Resolver failures surface as the unchecked SchemaCacheException, carrying the
                // URI text.
                throw new SchemaCacheException(schemaURI.toString(), e1);
            }

            if (inputSource == null) {
                return null;
            }

            final MyErrorHandler parseErrorHandler = new MyErrorHandler(schemaURI);

            final SchemaReader schemaReader = CompactSchemaReader.getInstance();
            final PropertyMapBuilder builder = new PropertyMapBuilder();

            // The same resolver and a per-schema error handler go to the reader, so references
            // inside the schema resolve the same way and parse problems are collected against this
            // URI.
            builder.put(ValidateProperty.URI_RESOLVER, resourceAccessURIResolver);
            builder.put(ValidateProperty.ERROR_HANDLER, parseErrorHandler);
            final PropertyMap schemaReaderProperties = builder.toPropertyMap();
            Schema schema;
            try {
                schema = schemaReader.createSchema(inputSource, schemaReaderProperties);
            } catch (IOException | SAXException e) {
                throw new SchemaCacheException(schemaURI.toString(), e);
            } catch (IncorrectSchemaException e) {
                // For a schema that parses but is incorrect, the detail is the handler's collected
                // messages rather than the URI.
                throw new SchemaCacheException(parseErrorHandler.getErrorMessages(), e);
            }

            // Example: a max age of 0 becomes 3600, giving an expiry of now plus 3,600,000 ms. The
            // 1000L keeps the product in long arithmetic.
            int ageInSeconds = resourceAccessURIResolver.getMaxAge();
            if (ageInSeconds == 0) {
                ageInSeconds = ONE_HOUR_IN_S;
            }
            final ExpirableProvider<Schema> result =
                    new ExpirableProvider<Schema>(schema, System.currentTimeMillis()
                            + (ageInSeconds * 1000L));
            statisticsProvider.get().addSchemaLoad(schemaURI,
                    System.currentTimeMillis() - startTime);
            return result;

        }

    }
}
