package com.cymelia.docushare.spyglass.ftl;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.EnvironmentVariablePopulator;
import com.cymelia.docushare.pipeline.FormSimpleXML;
import com.cymelia.docushare.pipeline.StupleConvert;
import com.cymelia.docushare.pipeline.restlet.BaseJDomRepresentationProducer;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.DateLocalizer;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;
import com.cymelia.docushare.shadow.restlet.JDomRepresentationFactory;
import com.cymelia.docushare.shadow.restlet.Statistics;
import com.cymelia.docushare.spyglass.SpyglassAccess;
import com.cymelia.docushare.util.JDOMUtil;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.restlet.Request;
import org.restlet.data.CharacterSet;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.data.Tag;
import org.restlet.representation.OutputRepresentation;
import org.restlet.resource.ResourceException;

/**
 * A Restlet representation that uses a template to produce an output that is
 * the result of processing the template with the data model and attributes. As
 * the system constructs an instance of this class, it is expected to
 * {@link #process() process} the Freemarker template to create the output.
 * The output is buffered in a ByteArrayOutputStream and copied out by
 * {@link #write(java.io.OutputStream) write(os)}.
 *
 */
public class DSTemplateRepresentation extends OutputRepresentation implements BaseJDomRepresentationProducer {

    /**
     * When true would enable an extra XML parse for debugging; it is never read in the code shown.
     */
    private static final boolean EXPENSIVE_XML_PARSE_DEBUG = false;

    private final FormSimpleXML formSimpleXML;

	static private final Logger logger = Logger.getLogger("com.cymelia.docushare.spyglass");
	/**
	 * Fills the data model with the shared environment variables before the template-specific ones
	 * are added.
	 */
	private final EnvironmentVariablePopulator environmentVariablePopulator;
	private static final String  DATA_MODEL_KEY_INSTANCE = "instance";
	private static final String  DATA_MODEL_KEY_STATE = "savedState";
	private static final String  DATA_MODEL_KEY_QUERY_PARAMS = "queryParameters";
	private static final String  DATA_MODEL_KEY_QUERY_PARAMS_DOCUMENT = "queryParametersDocument";
	/**
	 * Expiration offered to the cache status is now plus this many seconds, e.g. 3600 seconds
	 * gives one hour.
	 */
	private static final int     CACHEABLE_TEMPLATE_MAX_AGE = 3600;  //in seconds

	private final URL				url;
	private final Map<String, Object>		dataModel;
	private final SpyglassAccess	spyglassAccess;
	private final Request			restletRequest;
	private final Document			stateDoc;
	private final DateTime          dateTime;
	private final Form				queryForm;
	private final Configuration		config;
	private final long				startTime;
	private final Statistics		statistics;
	private final RepresentationMediaTypeFactory representationMediaTypeFactory;
	private final ShadowAccess shadowAccess;
	private final Provider<DateLocalizer> dateLocalizer;
	private final JDomRepresentationFactory jdomRepresentationFactory;
	private final StupleConvert stupleConvert;
	private final Provider<CacheStatus> cacheStatusProvider;


	private final IncludeResource include;
	private final IncludeDependencies includeDependencies;

	/** the template, loaded in {@link #process()} */
	private Template template = null;
	/** the source of the template (e.g. a URL, or File) */
	private Object templateSource = null;
	/**
	 * Holds the whole processed output; null until process2 succeeds, and reset to null when
	 * processing fails, so write then sends nothing.
	 */
	private ByteArrayOutputStream baos = null;
	/**
	 * Stays null unless the media type is XML-compatible and the output parsed.
	 */
	private JDomRepresentation jdomRep = null;


	/**
	 * Creates a representation for streaming the processed template outoput.
	 * After this constructor is called, we do not know what additional attributes might be added
	 * @param url - the URL of the freemarker template
	 * @param dataModel - a Map of key-value pairs representing data we expect to include in the output
	 * @param restletRequest the Restlet Request whose attributes include path parameters
	 * @param state a Document, from the pipelineStateDoc, containing saved state data that is
	 *        added to the data model in {@link #process()}
	 * @param config the configuration that loads the templates
	 * @param spyglassAccess A special accessor to remotely fetch pipelines, and namespace documents.
	 * 		  This is supplied as the template variable "spyglassAccess"
	 * @param queryForm The query parameters are located in this Form. We fetch this Form to add query parameters
	 *        to the output data
	 * @param shadowAccess A special accessor to remotely fetch data from the shadow. This is supplied as the
	            template variable "shadowAccess"
	 * @param formSimpleXML Used to convert a query Form to a simple document (@see {@link FormSimpleXML#parse(org.restlet.data.Form, java.lang.String) }
	 * @param dateLocalizer an object that can produce templates with locale specific date objects
	 * @param statistics the statistics class used to record how long processing takes.
	 * @throws ResourceException
	 */
	@Inject
	DSTemplateRepresentation(
	        @Assisted URL url, 
	        @Assisted Map<String, Object> dataModel, 
 		    Request restletRequest, 
 		    @Named("pipelineStateDoc") Document state,
		    @Named("/spyglass")Configuration config, 
		    @Named("templateSpyglassAccess") SpyglassAccess spyglassAccess, 
		    @Named("queryString") Form queryForm,
		    @Named("templateShadowAccess") ShadowAccess shadowAccess,
		    FormSimpleXML formSimpleXML,
		    Provider<DateLocalizer> dateLocalizer,
		    Statistics statistics,
		    DateTime dateTime,
		    RepresentationMediaTypeFactory representationMediaTypeFactory,
		    EnvironmentVariablePopulator environmentVariablePopulator,
		    JDomRepresentationFactory jdomRepresentationFactory,
		    StupleConvert stupleConvert,
		    @Named("templateCacheStatus") Provider<CacheStatus> cacheStatusProvider,
		    IncludeResource include,
		    IncludeDependencies includeDependencies
            ) throws ResourceException {
		// The media type starts as XHTML, so by default the output is parsed into a JDOM
		// representation after processing.
		super(MediaType.APPLICATION_XHTML);
		this.formSimpleXML = formSimpleXML;
		this.environmentVariablePopulator = environmentVariablePopulator;
		this.startTime = System.currentTimeMillis();
		this.dateTime = dateTime;
		this.url = url;
		this.config = config;
		this.dataModel = dataModel;
		this.spyglassAccess = spyglassAccess;
		this.restletRequest = restletRequest;
		this.stateDoc = state;
		this.queryForm = queryForm;
		this.statistics = statistics;
		this.representationMediaTypeFactory = representationMediaTypeFactory;
		this.shadowAccess = shadowAccess;
		this.dateLocalizer = dateLocalizer;
		this.jdomRepresentationFactory = jdomRepresentationFactory;
		this.stupleConvert = stupleConvert;
		this.cacheStatusProvider = cacheStatusProvider;
		this.include = include;
		this.includeDependencies = includeDependencies;
		
    	// Registers the template with zero time so it shows in statistics even if processing later
    	// fails.
    	statistics.addTemplate(url.toString(), 0);

	}

	/** process the template and write it to a ByteArrayOutputStream. On errors, pass the exception to the caller. */
	public void process() throws ResourceException {
		// Set before loading the template because the charset name is passed to getTemplate and
		// used by calculateEncoding.
		this.setCharacterSet(CharacterSet.UTF_8);
		try {
			// Makes this the current representation for code running inside the template; the
			// finally block always restores the previous one, even on error.
			this.associate();
			this.template = config.getTemplate(url.toExternalForm(), getCharacterSet().getName());
			this.templateSource = config.getTemplateLoader().findTemplateSource(url.toExternalForm());
			// Request data goes in before the environment data, so an environment variable with
			// the same key replaces a path attribute or query entry.
			processDataFromRequest();
			addEnvironmentData(dataModel);
			process2();
			// Elapsed time runs from construction, not from the start of process, so injection and
			// setup time is included.
			long t = System.currentTimeMillis() - startTime;
	    	statistics.setTemplateTime(url.toString(), t);
		} catch (IOException e) {
	        throw new ResourceException(Status.SERVER_ERROR_INTERNAL, e);
		} finally {
			this.dissociate();
		}
    }

    /**
     * Gets the date of the last modification of this representation. In this case we get it from
     * the configuration's template loader.
     *
     * @return The date of the last modification of this representation.
     */
    public long getLastModified() {
        // Before process runs templateSource is null, and that null is passed to the template
        // loader.
        return this.config.getTemplateLoader().getLastModified(this.templateSource);
    }

	/**
	 * Return the JDOM XML representation, or null if there is no such representation, or
	 * we could not create that representation.
	 */
	public JDomRepresentation getJDomRepresentation() {
		return jdomRep;
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public JDomRepresentation getBaseJDomRepresentation() {
        return getJDomRepresentation();
    }

	/** write the cached output to the outputstream */
	@Override
    public void write(OutputStream outputStream) throws IOException {
		// Nothing was produced or processing failed; the stream is left untouched.
		if (baos == null) return;
		baos.writeTo(outputStream);
	}

	/** get query and instance parameters and put them in the dataModel */
	private void processDataFromRequest() throws ResourceException {
		Map<String, Object> params = restletRequest.getAttributes();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// The restlet router includes its own 'org.restlet' attributes. Filter them out
				final String orgRestlet = "org.restlet";
				// Keys starting with "org.restlet" are router internals and never reach the
				// template.
				if (entry.getKey().startsWith(orgRestlet)) {
					continue;
				}
				// attribute values are URL-decoded before they go into the data model
				dataModel.put(entry.getKey(),Reference.decode((String)entry.getValue()));
			}
		} 

        // The instance document is added only when it exists and has a root element, so templates
        // can test for its absence.
        if (stupleConvert.hasDocument()) {
            Document inputDoc = stupleConvert.toDocument();
            if( inputDoc != null && inputDoc.hasRootElement()) {
                dataModel.put(DATA_MODEL_KEY_INSTANCE, inputDoc);
            }
        }
		if (stateDoc != null && stateDoc.hasRootElement()) {
			dataModel.put(DATA_MODEL_KEY_STATE, stateDoc);
		}

		// Query parameters are offered twice: as a flat map and as a simple XML document rooted at
		// "query".
		dataModel.put(DATA_MODEL_KEY_QUERY_PARAMS, queryForm.getValuesMap());
		dataModel.put(DATA_MODEL_KEY_QUERY_PARAMS_DOCUMENT, formSimpleXML.parse(queryForm, "query"));
    }


	/**
     * Fills the data model with useful variables. Delegates to the EnvironmentVariablePopulator.
     */
    private void addEnvironmentData(Map<String, Object> dataModel) throws IllegalArgumentException {
       // The general environment data is added first; the named entries after it replace any key
       // of the same name.
       environmentVariablePopulator.addEnvironmentData(dataModel);
       environmentVariablePopulator.addEnvironmentData(dataModel,"spyglassAccess", spyglassAccess);
       // The media type factory receives this representation, so it sees the state set so far in
       // process.
       environmentVariablePopulator.addEnvironmentData(dataModel,"mediaType", representationMediaTypeFactory.create(this));
       environmentVariablePopulator.addEnvironmentData(dataModel,"date", dateTime);
       environmentVariablePopulator.addEnvironmentData(dataModel,"shadowAccess", shadowAccess);
       environmentVariablePopulator.addEnvironmentData(dataModel,"dateTimeAccess", dateLocalizer.get());
       environmentVariablePopulator.addEnvironmentData(dataModel, "includeResource", include);
       environmentVariablePopulator.addEnvironmentData(dataModel, "includeDependencies", includeDependencies);
    }


	/** get an output writer, and throw the exception back as cause of ResourceException if it fails */
    private OutputStreamWriter createOutputStreamWriter(ByteArrayOutputStream outputStream) {
        try {
            // Wraps an unsupported encoding in a ResourceException so callers see a single
            // exception type.
            return new OutputStreamWriter(outputStream, calculateEncoding());
        } catch (UnsupportedEncodingException ex) {
            throw new ResourceException(ex);
        }
    }

    private String calculateEncoding() {
        // Note that getCharacterSet() is initialized properly
        return this.getCharacterSet() != null ? this.getCharacterSet().getName() : template.getEncoding();
    }


	/** write the processed template output to a ByteArrayOutputStream.*/
	private void process2() throws ResourceException {
		baos = new ByteArrayOutputStream();

		try {
			try (OutputStreamWriter osw = createOutputStreamWriter(baos)) {
				template.process(dataModel, osw);
				// Runs after the template has finished, so every include made during processing
				// has already added its cache status.
				setDatesIfCacheable();
				// The explicit close flushes the writer into baos before the JDOM parse;
				// try-with-resources closes it a second time.
				osw.close();
			}
		} catch (TemplateException | IOException ex) {
			baos = null;
			throw new ResourceException(ex);
		}
		// Runs only after a successful render, since the JDOM parse reads the finished output.
		makeJDomRepresentation();
	}

	private void setDatesIfCacheable() {
	    Calendar expirationCalendar = Calendar.getInstance();
	    // Proposed expiration is one hour from now; the cache status may keep an earlier date from
	    // an included resource.
	    expirationCalendar.add(Calendar.SECOND, CACHEABLE_TEMPLATE_MAX_AGE);
        CacheStatus cacheStatus = cacheStatusProvider.get();
        cacheStatus.updateExpirationDate(expirationCalendar.getTime());
	    if (cacheStatus.isCacheable()) {
	        if (logger.isInfoEnabled()) {
	            logger.info(String.format("Results of DSTemplateRepresentation %s are cacheable until %s", url, expirationCalendar.getTime()));
	        }
	        // Modification and expiration dates are set only when every included source was
	        // cacheable.
	        this.setModificationDate(new Date());
	        this.setExpirationDate(cacheStatus.getExpirationDate());
	    } else {
	        if (logger.isInfoEnabled()) {
	            logger.info(String.format("Results of pipeline template %s are NOT cacheable", url));
	        }
	    }
	}

	/**
	 * Get a unique ID for this represented content. We return the ID as a strong tag.
	 */
	@Override
    public Tag getTag() {
		try {
			// Strong ETag is the SHA digest of the buffered output, so identical output always
			// gives an identical tag.
			MessageDigest md = MessageDigest.getInstance("SHA");
			// Must be called only after a successful process; otherwise baos is null.
			md.update(baos.toByteArray());
			byte[] bytes = md.digest();
			StringBuilder hexString = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				// Bytes are not zero-padded, so 0x0A yields "a" rather than "0a"; tags stay
				// consistent but are not fixed-length hex.
				hexString.append(Integer.toHexString(0xFF & bytes[i]));
			}
			return new Tag(hexString.toString(), true);
		} catch(NoSuchAlgorithmException ex) {
			throw new WebSystemException(ex);
		}
	}

	/** Make a JDOM representation and put it into the field. */
	private void makeJDomRepresentation() {
	    
	    if(isCompatibleXML()) {
	        try {
	            // getStream reads the same buffered output that write sends out.
	            makeJDomRepresentation(getStream());
	        } catch (JDOMException | IOException ex) {
	            // A parse failure of output declared as XML is raised as a system error, not a
	            // resource error.
	            throw new WebSystemException(ex);
	        }
	    }
	    
	}
	
    /**
     * Copies byte by byte until read returns -1; not called by the code shown.
     */
    private ByteArrayOutputStream copyStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        for (int byteValue = inputStream.read(); byteValue != -1; byteValue = inputStream.read()) {
            copy.write(byteValue);
        }
        return copy;
    }	

	private void makeJDomRepresentation(InputStream inputStream) throws JDOMException, IOException {
		Document doc = JDOMUtil.jdomParse(inputStream);
		this.jdomRep = jdomRepresentationFactory.create(getMediaType(), doc);
	}

	/** true if the media type is XML, text XML, or an application/xhtml+... type. */
	public boolean isCompatibleXML() {
		return(getMediaType().isCompatible(MediaType.APPLICATION_ALL_XML) || getMediaType().isCompatible(MediaType.TEXT_XML)
		        || isCompatibleXHTML());
	}

	/**
	 * check if the mediatype is an application/xhtml+... type such as application/xhtml+xml.
	 */
	private boolean isCompatibleXHTML() {
		// Matches types such as application/xhtml+xml by main type and subtype prefix.
		return("application".equals(getMediaType().getMainType()) && getMediaType().getSubType().startsWith("xhtml+"));
	}


	/** The old current representation. */
	private DSTemplateRepresentation old = null;

	/**
     * A "thread local" field used to get the current representation within FTL templates.
     */
	private static final ThreadLocal<DSTemplateRepresentation> currentStack = new ThreadLocal<DSTemplateRepresentation>();

	/**
     * Set the current representation to "this". The current value is saved so it can be restored when
     * {@link #dissociate()} is called.
     */
    void associate() {
		// Saves the previous representation so nested template processing on the same thread can
		// restore it.
		old = currentStack.get();
		currentStack.set(this);
	}

	/**
     * Restore the previous current representation.
     */
    void dissociate() {
		// Must pair with associate; process calls it in a finally block.
		currentStack.set(old);
	}

    /**
     * Retrieve the active representation in the current thread.
     *
     * @return The active representation in the current thread.
     */
    static DSTemplateRepresentation getCurrent() {
		return currentStack.get();
	}

	/**
     * Attributes set on this representation.
     */
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	/**
     * Set an attribute.
     *
     * @param key
     *            The key.
     * @param value
     *            The value.
     */
    void setAttribute(String key, Object value) {
		this.attributes.put(key, value);
	}

	/**
	 * Get an attribute.
     *
     * @param key
     *            The key.
     * @return The value.
     */
    Object getAttribute(String key) {
		return this.attributes.get(key);
	}

    @Override
    public boolean equals(Object other) {
        // Identity equality, so two representations with the same output are still distinct.
        return (this == other);
    }
}
