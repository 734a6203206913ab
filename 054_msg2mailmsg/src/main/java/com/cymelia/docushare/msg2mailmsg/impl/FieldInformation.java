package com.cymelia.docushare.msg2mailmsg.impl;

/*
 * Information for a field of a message.
 */
public class FieldInformation {
	
    public static final String UNKNOWN = "unknown";

    public static final int UNKNOWN_MAPITYPE = -1; // Unknown mapi type

	/*
	 * The class type of the field.
	 */
	protected String clazz = UNKNOWN;
	
	/*
	 * The mime type of the field.
	 */
    protected String type = UNKNOWN;

	/*
	 * The mapi type of the field.
	 */
    protected int mapiType = UNKNOWN_MAPITYPE;

    
    /**
     * Leaves clazz and type as UNKNOWN and mapiType as UNKNOWN_MAPITYPE.
     */
    public FieldInformation() {
    }

    /**
     * This constructor sets the component field class, clazz and
     * the mime type.
     */
    @Deprecated
    public FieldInformation(String clazz, String type)  {
        this.setClazz(clazz);
        this.setType(type);
    }

    /**
     * This constructor sets the component field type, clazz and
     * the mapi property type.
     */
    public FieldInformation(String clazz, int mapiType) {
        this.setClazz(clazz);
        this.setMapiType(mapiType);
    }

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getMapiType() {
		return mapiType;
	}

	public void setMapiType(int mapiType) {
		this.mapiType = mapiType;
	}
}
