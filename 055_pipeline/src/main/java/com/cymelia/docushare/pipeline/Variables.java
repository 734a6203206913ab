package com.cymelia.docushare.pipeline;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.restlet.BaseJDomRepresentation;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Document;
import org.restlet.data.Form;

/**
 * store an collection of variables.  
 * supports outer (hierarchical)
 */
@PipelineScoped
public class Variables {

	/**
	 * Holds only this scope's variables; outer scopes are reached through outer.
	 */
	private final Map<String, VariableEntry> variables = new HashMap<String, VariableEntry>();

	private Variables outer;

	@Inject
	protected Variables() {
	}

	public Collection<VariableEntry> getEntries() {
		return variables.values();
	}


	protected void setOuterVariables(Variables outer) {
		this.outer = outer;
	}

	/**
	 * add variable if it is not already defined - if a variable is defined already, an IllegalArgumentException is thrown; null values are ignored
	 */
	protected void addVariable(String variableName, Object value, String mediaType) {
		if (value == null) {
			return;
		}
		// Only this scope is checked, so a name may shadow one defined in an outer scope.
		if (variables.get(variableName) == null) {
			VariableEntry entry = getEntry(variableName, value, mediaType);
			// Keyed by the entry name, which for a Form is formName.variableName, not
			// variableName.
			if (entry != null) {
				variables.put(entry.getName(), entry);
			}
		} else {
			throw new IllegalArgumentException(String.format("Variable already defined: %s", variableName));
		}
	}

	protected void addVariable(VariableEntry entry) {
		if (variables.get(entry.getName()) == null) {
			variables.put(entry.getName(), entry);
		} else {
			throw new IllegalArgumentException(String.format("Variable already defined: %s", entry.getName()));
		}
	}

	/**
	 * Set variable (which must already be defined) to a new value - if value is null then variable removed
	 */
	protected void setVariable(String variableName, Object value, String mediaType) {
		// Updates the nearest scope that defines the name, possibly an outer one.
		Map<String, VariableEntry> variableMap = findVariableMap(variableName);
		if (variableMap == null) {
			throw new IllegalArgumentException(String.format("Variable must be defined :%s", variableName));
		}
		if (value == null) {
			// A null value removes the variable, so it no longer shadows outer scopes.
			variableMap.remove(variableName);
		} else {
			VariableEntry entry = getEntry(variableName, value, mediaType);
			if (entry != null) {
				variableMap.put(entry.getName(), entry);
			}
		}
	}

	/**
	 * Also true when the variable exists only in an outer scope.
	 */
	public boolean isDefined(String variableName) {
		return getValue(variableName) != null;
	}

	/**
	 * get variable value, searching for variable if not in local context (outer context used).  - null returned if not found
	 */
	protected Object getValue(String variableName) {
		VariableEntry entry = variables.get(variableName);
		if (entry != null) {
			return entry.getValue();
		}
		return (outer != null ? outer.getValue(variableName) : null);
	}

	/**
	 * get variable type, searching for variable if not in local context (outer context used).  - null returned if not found
	 */
	protected String getVariableType(String variableName) {
		VariableEntry entry = variables.get(variableName);
		if (entry != null) {
			return entry.getType();
		}
		return (outer != null ? outer.getVariableType(variableName) : null);
	}

	/**
	 * add to map
	 */
	protected void addVariables(Map<String, Object> varMap) {
		// Outer values are added first so inner values with the same name overwrite them.
		if (outer != null) {
			outer.addVariables(varMap);
		}
		for (Map.Entry<String, VariableEntry> entry : variables.entrySet()) {
			varMap.put(entry.getKey(), entry.getValue().getValue());
		}

	}

	/**
	 * Default separator value used to build list of values assigned to variable derived from Form or List
	 */
	private static final String SEPARATOR = ",";

	private String getListAsString(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof String) {
			return (String) value;
		}
		if (value instanceof Document) {
			return JDOMUtil.jdomToString((Document) value);
		}
		if (value instanceof Content) {
			return ((Content) value).getValue();
		}
		if (value instanceof Attribute) {
			return ((Attribute) value).getValue();
		}
		if (value instanceof BaseJDomRepresentation) {
			return JDOMUtil.jdomToString(((BaseJDomRepresentation) value).getDocument());
		}
		return value.toString();
	}

	/**
	 * retrieve VariableEntry using name and value for the entry - If the value is of type Form then an entry is built per form name (named
	 * formName.variableName, values joined with the separator) and the last one is returned; a List is joined into a single string
	 */
	private VariableEntry getEntry(String variableName, Object value, String mediaType) {
		VariableEntry entry = null;
		// Each form name gets its own entry but only the last is returned and stored; an empty
		// form returns null, which the callers skip. Example: names a and b for
		// variable v build a.v and b.v, keeping b.v.
		if (value instanceof Form) {
			for (String curr : ((Form) value).getNames()) {
				// Multiple values are joined with commas, e.g. "1,2".
				entry = new VariableEntry(curr + "." + variableName, ((Form) value).getValues(curr, SEPARATOR, false), mediaType);
			}
		} else if (value instanceof List) {
			StringBuilder sb = new StringBuilder();
			boolean addSeparator = false;
			// Example: a list of "x" and "y" becomes "x,y"; a null element appears as "null".
			for (Object o : (List) value) {
				if (addSeparator) {
					sb.append(SEPARATOR);
				} else {
					addSeparator = true;
				}
				sb.append(getListAsString(o));
			}
			return new VariableEntry(variableName, sb.toString(), mediaType);
		} else if (value instanceof BaseJDomRepresentation) {
			// Stores the parsed document rather than the representation wrapper.
			entry = new VariableEntry(variableName, ((BaseJDomRepresentation) value).getDocument(), mediaType);
		} else {
			entry = new VariableEntry(variableName, value, mediaType);
		}
		return entry;
	}

	private Map<String, VariableEntry> findVariableMap(String variableName) {
		if (variables.get(variableName) != null) {
			return variables;
		} else {
			return (outer != null ? outer.findVariableMap(variableName) : null);
		}
	}

}
