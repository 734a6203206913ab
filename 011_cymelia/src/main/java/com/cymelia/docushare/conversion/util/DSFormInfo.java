package com.cymelia.docushare.conversion.util;

import java.io.Serializable;
import java.util.Locale;

public class DSFormInfo implements Serializable
{


    public DSFormInfo()
    {
    }


    /**
     * Constructor 
     *
     * @param formURL     PDF form file URL
     * @param handle     document handle
     * @param userID     user ID
     * @param language   language
     */
    public DSFormInfo( String formURL, String handle, String userID, 
		String username, Locale language, boolean isfax )
    {
        // Defaults to a 612 x 792 point page.
        this(formURL, handle,  userID, username, language,
                 612.0f, 792.0f, isfax);
    }


    /**
     * Constructor 
     *
     * @param width       register width
     * @param height      register hight
     */
    public DSFormInfo(String formURL, String handle, String userID, 
		String username, Locale language, float width, float height, boolean isfax)
    {
	this( formURL, handle,  userID, username, language,
		width, height, isfax, false);
    }


    /**
     * Constructor 
     *
     * @param width       register width
     * @param height      register hight
     */
    public DSFormInfo(String formURL, String handle, String userID, 
		String username, Locale language, float width, float height, boolean isfax, boolean createDraft )
    {
        this.formURL = formURL;
        this.handle = handle;
        this.userID = userID;
	this.isfax =  isfax;
	this.username = username;
	this.language = language;
	this.width = width;
	this.height = height;
        // A new form is neither a first page nor clipped.
        asFirstPage = false;
	clipregion = false;
	this.createDraft=createDraft;
    }

    
    /**
     * get template form url
     *
     * @return template form url
     */
    public String getFormURL() {
        return formURL;
    }




    /**
     * get document handle
     *
     * @return document handle
     */
    public String getHandle() {
        return handle;
    }




    /**
     * get user ID
     *
     * @return user ID
     */
    public String getUserID() {
        return userID;
    }

    /**
     * get fax 
     *
     * @return fax
     */
    public boolean getIsfax() 
    {
	return isfax;
    }



    /**
     * get username
     *
     * @return username
     */
    public String getUsername()
    {
	return username;
    }



    /**
     * get language
     *
     * @return language
     */
    public Locale getLanguage()
    {
	return language;
    }




    /**
     * get page width
     *
     * @return page width
     */
    public float getWidth()
    {
	return width;
    }



    /**
     * get page height
     *
     * @return page height
     */
    public float getHeight()
    {
	return height;
    }
   


    /**
     * get as first page
     *
     * @return true/false
     */
    public boolean getAsFirstPage()
    {
        return asFirstPage;
    }



    /**
     * get the title. 
     *
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * get the subtitle. 
     *
     * @return subtitle
     */
    public String getSubTitle() {
        return subTitle;
    }


    /**
     * Return the metadata.
     *
     * @return metadata
     */
    public DSFormMetadataInfo getMetaData(){
	return metaData;
    }


    /** 
     * get create draft
     *
     * @return true/false
     */
    public boolean getCreateDraft(){
	return createDraft;
    }


    /**
     * get original file format class name
     *
     * @return format class name
     */
    public String getOrignalClassName(){
	return orignalClassName;
    }


    /**
     * get the instruction for form
     *
     * @return string
     */
    public String getInstruction(){
	return instruction;
    }


    /**
     * get date format.
     *
     * @return string
     */
    public String getDateFormat() {
	return dateFormat;
    }


    /**
     * get clipRegion.
     *
     * @return boolean
     */
    public boolean getClipregion(){
	return clipregion;
    }



    /**
     * set first page flag
     *
     * @param firstpage     first page flag
     */
    public void setAsFirstPage(boolean firstpage)
    {
        asFirstPage = firstpage;
    }

    /**
     * set the title. 
     *
     * @param t  the title
     */
    public void setTitle(String t) {
        title = t;
    }

    /**
     * set the subtitle. 
     *
     * @param st  the subtitle
     */
    public void setSubTitle(String st) {
        subTitle = st;
    }

    /**
     * set template form
     *
     * @param fmt  formURL: input file path
     */
    public void setFormURL(String fmt) {
        formURL = fmt;
    }


    /**
     * set docment handle 
     *
     * @param hd  handle
     */
    public void setHandle(String hd) {
        handle = hd;
    }


    /**
     * set user ID
     *
     * @param id  user index
     */
    public void setUserID(String id) {
        userID = id;
    }



    /**
     * set username
     *
     * @param uname  username
     */
    public void setUsername(String uname) {
        username = uname;
    }


    /**
     * set isfax
     *
     * @param fax  isfax
     */
    public void setIsfax(boolean fax) {
	isfax = fax;
    }


    /**
     * set language
     *
     * @param l  language
     */
    public void setLanguage(String l) {
        // A value of five or more characters with "_" at index 2, such as "fr_CA", becomes
        // language plus country; the country is only the two characters after the underscore and
        // anything beyond is dropped.
        String countryCode=null;
	if( l.length() > 4 && l.substring(2, 3).equalsIgnoreCase("_")){
		countryCode=l.substring(3, 5);
                language = new Locale( l.substring(0,2), countryCode);
	}else
        	language = new Locale(l);
    }




    /**
     * set width of page 
     *
     * @param w  width
     */
    public void setWidth(float w) {
        width = w;
    }



    /**
     * set height of page
     *
     * @param h  height
     */
    public void setHeight(float h) {
        height = h;
    }



    /**
     * set metadata.
     *
     * @param minfo  metadata
     */
    public void setMetaData(DSFormMetadataInfo  minfo){
	metaData = minfo;
    }



    /**
     * set create draft
     *
     * @param draft  create draft. default is false
     */
    public void setCreateDraft(boolean draft) {
	createDraft=draft;
    }


    /**
     * set original format class name
     *
     * @param name  format class name
     */
    public void setOrignalClassName(String name) {
	orignalClassName=name;
    }



    /**
     * set the instruction for form
     *
     * @param ins  instruction
     */
    public void setInstruction(String ins) {
	instruction=ins;
    }



    /**
     * set date format
     *
     * @param format string
     */
    public void setDateFormat(String format) {
	dateFormat = format;
    }


    /**
     * set the clipregion.
     *
     * @param cr  clip region flag
     */
    public void setClipregion(boolean cr) {
	clipregion=cr;
    }


/*******    member field   ***********/
    private String formURL = null;      //  form template file URL
    private String handle = null;	//	document handle
    private String userID = null;	//	user index
    private boolean isfax;
    private Locale language = null;
    private String username = null;
    private float width;
    private float height;
    private boolean asFirstPage;
    /**
     * Used as the main title unless setTitle replaces it; DSFormDefine measures and draws it
     * without a null check, so null here makes rendering fail.
     */
    private String title = "DocuShare Cover Sheet";  // title of paper UI 
    private String subTitle = null; // subtitle
    private String instruction= null;   //  instruction
    private boolean createDraft=false;  // draft flag
    private String orignalClassName=null;  // original format class name
    /**
     * Left null so DSFormDefine uses its own default date pattern.
     */
    private String dateFormat = null;   // date render format.
    private boolean clipregion; 
   /**
    * Starts as an empty metadata object instead of null; DSFormDefine draws no metadata block when
    * it holds no names.
    */
   private DSFormMetadataInfo metaData=new DSFormMetadataInfo();    //  MetaData
}
