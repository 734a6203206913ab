package com.cymelia.elf.kolvir;

/**
 * Exception dealing with failure to comply with property value uniqueness.
 * This can occur in a couple of subtle ways.
 *
 */
public class KVUniquePropertyException extends KVException
{

	/**
	 * All fields are optional details of the violation and may be null.
	 */
	private String referencePropertyName = null;
	private String problemReferenceValue = null;
	private String uniquePropertyName = null;
	private String problemUniqueValue = null;
	private String targetClassName = null;
	
	public KVUniquePropertyException(int theErrorCode, String aMessage, String referencePropName, String probReferenceValue,
			String propertyName, String probValue, String className) {
		// Built without a nested cause, so detail is always null here.
		super(theErrorCode, aMessage);
		// an empty reference property name is stored as null
		referencePropertyName = (referencePropName != null && 0 != referencePropName.length())?referencePropName:null;
		problemReferenceValue = probReferenceValue;
		uniquePropertyName = propertyName;
		problemUniqueValue = probValue;
		targetClassName = className;
	}

	public String getReferencePropertyName() {
		return referencePropertyName;
	}
	
	public String getProblemReferenceValue() {
		return problemReferenceValue;
	}
	
	public String getUniquePropertyName() {
		return uniquePropertyName;
	}
	
	public String getProblemUniqueValue() {
		return problemUniqueValue;
	}
	
	public String getTargetClassName() {
		return targetClassName;
	}
	
}
