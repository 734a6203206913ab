/*
 * String keys for reading values from the bundle properties; as interface fields they are
 * implicitly static and final.
 */
package com.cymelia.docushare.amber.util;

/**
 * Constants naming the values in the bundle properties.
 */
public interface BundleConstants {
	public String AbstractMime="AbstractMime";
	/**
	 * The stored key is "HTMLEnable", not the constant's name, so search key text by value.
	 */
	public String HtmlEnabled="HTMLEnable";
    public String Icon="Icon";
	public String IconPath="IconPath";
    public String BigIcon="BigIcon";
	public String BigIconPath="BigIconPath";
	public String IndexMime="IndexMime";
	public String MimeTypes="MimeType";
	public String FileExtensions="FileExtensions";
    public String LoginPage="LoginPage";
	public String LoginJumpPage="LoginJumpPage";
	public String ErrorPage="ErrorPage";
	public String TempDirectory="TempDirectory";
	public String DocumentRepository="DocumentRepository";
	public String LogDirectory="LogDirectory";
}
