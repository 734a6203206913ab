/*
 * Pipeline element that expands a named macro. It looks up the macro's manager through
 * ConfigMaster and runs the macro's definition as an inner pipeline over the current
 * representation. The result then replaces the current stuple, so the elements that follow see the
 * macro's output. A missing or empty name makes the element a no-op, and an unknown name throws
 * IllegalArgumentException.
 */
package com.cymelia.docushare.shadow.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.InnerPipelineFactory;
import com.cymelia.docushare.pipeline.Pipeline;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.pipeline.macros.MacroManager;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;

import org.jdom.Element;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

@PipelineScoped
public class Macro implements PipelineElement {

	private final MutableProvider<Stuple> stupleProvider;
	private final InnerPipelineFactory pipelineFactory;
	private final ConfigMaster configMaster;

	@Inject
	public Macro(MutableProvider<Stuple> stupleProvider, 
			InnerPipelineFactory pipelineFactory, ConfigMaster configMaster) {
		this.stupleProvider = stupleProvider;
		this.pipelineFactory = pipelineFactory;
		this.configMaster = configMaster;
	}

	@Override
	public void handle(Element macroElement, PipelineOps pipeline)
			throws ResourceException {
		
		String macroName = JDOMUtil.ref(macroElement, "@name", null);
		if (macroName == null || macroName.isEmpty()) {
			return;
		}
		

		// The lookup is keyed by manager type and macro name; a null result means no macro of that
		// name is configured.
		MacroManager mm = configMaster.getManager(MacroManager.class, macroName);
		if (mm == null) throw new IllegalArgumentException("Unknown macro: "+macroName);

		Element macroPipeline = mm.getDefinition();		
		Stuple outerStuple = stupleProvider.get();
		
		// The inner pipeline uses the macro's own base directory rather than the calling
		// pipeline's directory, with a label such as "Macro: name = header".
		Pipeline evalPipeline = pipelineFactory.create(macroPipeline,
				mm.getBaseDir(), "Macro: name = " + macroName);
		// A null outer stuple starts the macro from a null representation.
		Stuple innerStuple = (outerStuple==null) ?
				evalPipeline.process((Representation)null) :
					evalPipeline.process(outerStuple.representation);
		
		// Replacing the shared stuple is what passes the macro's result on; without it the macro's
		// output would be discarded.
		stupleProvider.set(innerStuple);
	}

}
