/*
 * Describes an XML-typed property: it checks that candidate values are well-formed XML and turns a
 * stored XML value into plain text for indexing. The constructors without a multiValued parameter
 * delegate through the fourteen-argument constructor to a private one, while the two that take
 * multiValued call the superclass directly. isValidValue and isValidDefaultValue send each string
 * through xmlVerify, which consults alwaysWellFormed and the required flag. getIndexableValue
 * parses the value, optionally selects nodes with the XPath stored by setIndexableValuePath, and
 * joins their text through the appendNodeText overloads.
 */
package com.cymelia.docushare.property;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Text;
import org.jdom.xpath.XPath;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Contains meta-data for an xml property
 */

public final class DSXMLPropDesc extends DSPropDesc {

			/**
			 * defaults the default value to null, and setCopyOnChangeClass to false
			 */
            public DSXMLPropDesc(String name, 
                                    String className, 
                                    boolean system, 
                                    boolean readOnly, 
                                    boolean required, 
                                    boolean searchable, 
                                    boolean basic, 
                                    boolean visible,
                                    boolean isExternal,
                                    boolean isExternalReadonly) {
				// Resolves to the fourteen-argument constructor with alwaysWellFormed true, no
				// default and useDefinedOrder true, which in turn ends in the private constructor.
				this(name, className, system, readOnly, required, searchable, basic, visible, isExternal, isExternalReadonly, true, (Object)null, false, true);
            }

			/**
			 * copyOnChangeClass set to false
			 * @param alwaysWellFormed This is used to identify an xml field as always, or not necessarily being well formed
			 */
            public DSXMLPropDesc(String name, 
                                    String className, 
                                    boolean system, 
                                    boolean readOnly, 
                                    boolean required, 
                                    boolean searchable, 
                                    boolean basic, 
                                    boolean visible,
                                    boolean isExternal,
                                    boolean isExternalReadonly, 
									boolean alwaysWellFormed) {
				// Same chain as the constructor above, except that the caller chooses
				// alwaysWellFormed.
				this(name, className, system, readOnly, required, searchable, basic, visible, isExternal, isExternalReadonly, alwaysWellFormed, (Object)null, false, true);
			}
	
			/**
			 * @param alwaysWellFormed This is used to identify an xml field as always, or not necessarily being well formed
			 */
			public DSXMLPropDesc(String name, 
									String className, 
									boolean system, 
									boolean readOnly, 
									boolean multiValued, 
									boolean required, 
									boolean searchable, 
	                                boolean basic,
	                                boolean visible,
	                                boolean isExternal,
	                                boolean isExternalReadonly,
									boolean alwaysWellFormed) {
	            // Unlike the fifteen-argument multi-valued constructor, this one calls the shorter
	            // superclass constructor and sets no default value.
	            super(21, name, className, system, readOnly, multiValued, required, searchable, 
	                    basic,visible,isExternal,isExternalReadonly);
				this.alwaysWellFormed = alwaysWellFormed;
			}
	
			/**
			 * Takes multiValued explicitly and, after the superclass is built with a null default,
			 * shapes defaultValue to fit that flag.
			 */
			public DSXMLPropDesc(String name, 
									String className, 
									boolean system, 
									boolean readOnly, 
									boolean multiValued, 
									boolean required, 
									boolean searchable, 
	                                boolean basic,
            	                    boolean visible,
	                                boolean isExternal,
	                                boolean isExternalReadonly,
									boolean alwaysWellFormed, 
									Object defaultValue,
									boolean copyOnChangeClass,
									boolean useDefinedOrder) {
	            super(21, name, className, system, readOnly, multiValued, required, searchable, 
	                    basic,visible,isExternal,isExternalReadonly,(Object)null,copyOnChangeClass,
						useDefinedOrder);
				// Both fields are assigned before any default is stored; isValidValue and
				// xmlVerify, which isValidDefaultValue reaches, read them.
				this.alwaysWellFormed = alwaysWellFormed;
				this.multiValued = multiValued;
				if (defaultValue != null) {
					if (multiValued) {
						if (defaultValue instanceof String) {
							// A lone string becomes a one-element array, so "<a/>" is stored as
							// {"<a/>"}.
							setDefaultValue(new String[] {(String)defaultValue});
						} else if (defaultValue instanceof String[]) {
							// Only the first element is kept, so {"<a/>","<b/>"} stores {"<a/>"};
							// an empty array, or a value of any other type, leaves no default at
							// all.
							if (((String[])defaultValue).length>0) {
								setDefaultValue(new String[] {((String[])defaultValue)[0]});
							}
						}
					} else {
						if (defaultValue instanceof String) {
							setDefaultValue(defaultValue);
						} else if (defaultValue instanceof String[]) {
							// A string array gives its first element, and any other non-null type
							// becomes the empty string.
							setDefaultValue(((String[])defaultValue)[0]);
						} else {
							setDefaultValue(new String());
						}
					}
				}
			}
	
			/**
			 * defaults setCopyOnChangeClass to false
			 */
			public DSXMLPropDesc(String name, 
									String className, 
									boolean system, 
									boolean readOnly, 
									boolean required, 
									boolean searchable, 
	                                boolean basic,
	                                boolean visible,
	                                boolean isExternal,
	                                boolean isExternalReadonly,
									boolean alwaysWellFormed,
									Object defaultValue) {
				this(name, className, system, readOnly, required, searchable, basic, visible, isExternal, isExternalReadonly, alwaysWellFormed, defaultValue, false, true);
			}
	
			public DSXMLPropDesc(String name, 
									String className, 
									boolean system, 
									boolean readOnly, 
									boolean required, 
									boolean searchable, 
	                                boolean basic,
	                                boolean visible,
	                                boolean isExternal,
	                                boolean isExternalReadonly,
									boolean alwaysWellFormed,
									Object defaultValue,
									boolean copyOnChangeClass,
									boolean useDefinedOrder) {
				// Adds ignoreDefaultCheck false, so the private constructor shapes the default
				// through setDefaultValue instead of assigning the field directly.
				this(name, className, system, readOnly, required, searchable, basic, visible, isExternal, isExternalReadonly, alwaysWellFormed, defaultValue, false, copyOnChangeClass, useDefinedOrder);
			}
	
	        /**
	         * When ignoreDefaultCheck is set, the default value is stored without
	         * validation checking.
	         */
	        private DSXMLPropDesc(String name,
	                                String className,
	                                boolean system,
	                                boolean readOnly,
	                                boolean required,
	                                boolean searchable,
	                                boolean basic,
	                                boolean visible,
	                                boolean isExternal,
	                                boolean isExternalReadonly,
	                                boolean alwaysWellFormed,
	                                Object defaultValue,
									boolean ignoreDefaultCheck,
	                                boolean copyOnChangeClass,
	                                boolean useDefinedOrder) {
	            // Always passes multiValued false to the superclass; the multiValued read below is
	            // the inherited field, not a parameter.
	            super(21, name, className, system, readOnly, false, required, searchable, 
	                    basic,visible,isExternal,isExternalReadonly,(Object)null,copyOnChangeClass,
						useDefinedOrder);
				this.alwaysWellFormed = alwaysWellFormed;
	            if (defaultValue != null) {
					if (ignoreDefaultCheck) {
						this.defaultValue = defaultValue;
					} else {
			            // Mirrors the public multi-valued constructor, except that a value of
			            // another type becomes an empty array instead of leaving no default.
			            if (multiValued) {
			                if (defaultValue instanceof String) {
			                    setDefaultValue(new String[] {(String)defaultValue});
			                } else if (defaultValue instanceof String[]) {
			                    setDefaultValue(new String[] {((String[])defaultValue)[0]});
			                } else {
			                    setDefaultValue(new String[0]);
			                }
			            } else {
			                if (defaultValue instanceof String) {
			                    setDefaultValue(defaultValue);
			                } else if (defaultValue instanceof String[]) {
			                    setDefaultValue(((String[])defaultValue)[0]);
			                } else {
			                    setDefaultValue(new String());
			                }
			            }
					}
	            }
	        }
	        public boolean isAlwaysWellFormed() {
				return alwaysWellFormed;
			}
			/**
			 * @param newValue2 The value to check, a String or, if multi-valued, a String array
			 * @return boolean Returns false if the value has the wrong type, is missing while required, or is not well formed xml
			 */
	        public boolean isValidValue(Object newValue2) {
	            // A null value is acceptable only when the property is not required.
	            if (newValue2==null) {
	                if (isRequired()) {
	                    return false;
	                } else {
	                    return true;
	                }
	            } else if (isMultiValued()) {
	                // Every element must pass xmlVerify, and an empty array passes; a plain string
	                // is rejected here even when it is well formed.
	                if (newValue2 instanceof String[]) {
						String[] newValue = (String[])newValue2;
	                    for (int i=0; i<newValue.length; i++) {
	                        if (!xmlVerify(newValue[i])) {
	                            return false;
	                        }
	                    }
	                    return true;
	                } else {
	                    return false;
	                }
	            } else {
	                // Single-valued properties accept only a String, never an array.
	                if (newValue2 instanceof String) {
						String newValue = (String)newValue2;
	                    return xmlVerify(newValue);
	                } else {
	                    return false;
	                }
	            }
	        }
			/**
			 * @param xmlString The xml string that need to be verified for being well formed
			 * @return boolean Returns false if either the xml is not well formed or required xml part is empty
			 */
			private boolean xmlVerify(String xmlString) {
	            // With alwaysWellFormed false, every string passes, including an empty string on a
	            // required property.
	            if (!alwaysWellFormed) {
	                return true;
	            }
				// An optional value that is empty or holds only spaces, tabs, carriage returns and
				// newlines is accepted without parsing, so " \n\t" passes. A required value skips
				// this step and goes straight to the parser, where empty input fails because an
				// XML document needs a root element.
				if (!this.isRequired()) {
					if (xmlString.length() == 0) {
						return true;
					}
					StringBuffer xmlStringCopy = new StringBuffer();
					for (int i = 0; i < xmlString.length(); i++) {
						String nextChar = xmlString.substring(i, i +1);
						//filter out blank
						if (( (!nextChar.equals("\n")) && (!nextChar.equals("\r")) && (!nextChar.equals("\t")) && (!nextChar.equals(" ")) )) {
							xmlStringCopy.append(nextChar);
						}
					}
					if (xmlStringCopy.toString().length() == 0) {
						return true;
					}
				}
				// Parsing is the check: a clean parse gives true, and any exception, whether a
				// parse error or a failure to create the parser, gives false. No content handler
				// is set, so nothing from the parse is kept.
				try {
		   			// Names the Xerces SAX parser class explicitly, so that class must be on the
		   			// classpath, or every value that reaches this point is rejected.
		   			XMLReader r = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
					// only well-formedness is checked, so nothing external is loaded
					r.setFeature("http://xml.org/sax/features/external-general-entities", false);
					r.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					r.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					InputSource inputSource = new InputSource(new StringReader(xmlString));
					r.parse(inputSource);
					return true;
				} catch (Exception e) {
					return false;
				}
			}
	
	        /**
	         * Defaults obey exactly the same rules as values, including the required check on
	         * null.
	         */
	        public boolean isValidDefaultValue(Object newDefaultValue) {
	            return isValidValue(newDefaultValue);
	        }
	
	        /**
	         * For a multi-valued property, returns at most the first default value as an array.
	         */
	        public Object getDefaultValue() {
	            // Each call returns a fresh array, so changing the result never alters the stored
	            // default. A null or empty stored value gives an empty array, and the cast expects
	            // the stored elements to be strings.
	            if (isMultiValued()) {
	                Object[] valArray = (Object[])defaultValue;            
	                if (defaultValue==null || valArray.length==0) {
	                    return new String[0];
	                } else {
	                    return new String[] {(String)valArray[0]};
	                }
	            } else {
	                return defaultValue;
	            }
	        }
	
	    /**
	     * This tells the indexer how to get to the actual indexable pieces from the xml.
	     */
	    public void setIndexableValuePath(String xPathExpression) {
	        // Null or "/" means the text of the whole document is indexed; any other expression is
	        // compiled anew on every getIndexableValue call.
	        this.xPathExpression = xPathExpression;
	    }
	
	    public String getIndexableValuePath() {
	        return xPathExpression;
	    }
	    /**
	     * Starts null, which getIndexableValue treats the same as "/".
	     */
	    private String xPathExpression = null;
	
	    /**
	     * The valueFromInstance comes from the "plain" character value. This just does an Xpath to
	     * get the pieces we want to index.
	     */
	    public Object getIndexableValue(Object valueFromInstance) {
	        try {
	            // The argument must be a String; when JDOMUtil.jdomParse returns a null document,
	            // the result is null rather than an empty string.
	            Document doc = JDOMUtil.jdomParse((String)valueFromInstance);
	            if (doc==null) return null;
	            StringBuffer sb = new StringBuffer();
	            // if the xpath expression doesn't modify the document, just put all text into
	            // the stringbuffer
	            if (xPathExpression==null || xPathExpression.equals("/")) {
	                // Walks the root element's content recursively. In JDOM, attributes are not
	                // part of element content, so "<a x='1'>hi<b>yo</b></a>" yields "hi yo "
	                // without the 1.
	                appendNodeText(sb, doc.getRootElement());
	            } else {
	                // Each selected node adds its text followed by a space, and an element adds
	                // all text beneath it; for example, "//@x" on the same document yields "1 ".
	                XPath xpath = XPath.newInstance(xPathExpression);
	                List nodes = xpath.selectNodes(doc);
	                Iterator it=nodes.iterator();
	                while (it.hasNext()) {
	                    Object node = it.next();
	                    if (node instanceof Element) {
	                        appendNodeText(sb,(Element)node);
	                    } else if (node instanceof Attribute) {
	                        appendNodeText(sb,(Attribute)node);
	                    } else if (node instanceof Comment) {
	                        appendNodeText(sb,(Comment)node);
	                    } else if (node instanceof Text) {
	                        appendNodeText(sb,(Text)node);
	                    } else {
	                        // if this happens we need errors thrown here to add functionality!!
	                        throw new RuntimeException("unknown result from xpath: "+xPathExpression+" object type: " +node.getClass()+" input "+valueFromInstance);
	                    }
	
	                }
	            }
	            // The result ends with a space unless nothing was appended, in which case it is
	            // the empty string.
	            return sb.toString();
	        } catch (JDOMException je) {
	            // Unparseable input, or an XPath expression that JDOM rejects, gives null, so the
	            // value contributes nothing to the index.
	            return null; // if the jdom parser can't parse it we just return null for future indexing.
	        } catch (IOException ioe) {
	            return null; // same as above. if there's an error, no index information.
	        }
	    }
	    /**
	     * Depth-first over the content list, so text comes out in document order. Comments are
	     * included and CDATA arrives through the Text branch, while content such as processing
	     * instructions or entity references throws RuntimeException.
	     */
	    private void appendNodeText(StringBuffer sb, Element element) {
	        List nodes = element.getContent();
	        Iterator it=nodes.iterator();
	        while (it.hasNext()) {
	            Object node = it.next();
	            if (node instanceof Element) {
	                appendNodeText(sb,(Element)node);
	            } else if (node instanceof Attribute) {
	                appendNodeText(sb,(Attribute)node);
	            } else if (node instanceof Comment) {
	                appendNodeText(sb,(Comment)node);
	            } else if (node instanceof Text) {
	                appendNodeText(sb,(Text)node);
	            } else {
	                // if this happens we need errors thrown here to add functionality!!
	                throw new RuntimeException("unknown result from xpath: "+xPathExpression+" object type: " +node.getClass());
	            }
	        }
	    }
	    /**
	     * Each leaf adds its raw value and one trailing space as a separator; whitespace inside
	     * the value, including whitespace-only text between elements, is kept.
	     */
	    private void appendNodeText(StringBuffer sb, Attribute attribute) {
	        sb.append(attribute.getValue());
	        sb.append(" ");
	    }
	    private void appendNodeText(StringBuffer sb, Comment comment) {
	        sb.append(comment.getValue());
	        sb.append(" ");
	    }
	    private void appendNodeText(StringBuffer sb, Text text) {
	        sb.append(text.getValue());
	        sb.append(" ");
	    }
	    /**
	     * Fixed at construction; when it is false, xmlVerify accepts every string.
	     */
	    private boolean alwaysWellFormed;
   }
