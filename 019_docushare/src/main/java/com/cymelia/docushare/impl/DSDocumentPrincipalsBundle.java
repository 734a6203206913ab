/*
 * Carries the access control lists and owner handles of a document, its version and its rendition
 * as one serializable value. Three constructors cover three levels: all six fields, version and
 * rendition only, or rendition only. Fields that are not supplied are left null, and the getters
 * return the stored references as given.
 */
package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSHandle;

import java.io.Serializable;

/** A container for the ACLs and owners of a document, its version and its rendition. */
public class DSDocumentPrincipalsBundle implements Serializable
{
	private DSAclEntry[] docACL;
	private DSAclEntry[] versionACL;
	private DSAclEntry[] renditionACL;

	private DSHandle docOwner;
	private DSHandle versionOwner;
	private DSHandle renditionOwner;

	public DSDocumentPrincipalsBundle(DSAclEntry[] docACL, DSAclEntry[] versionACL, DSAclEntry[] renditionACL,
			DSHandle docOwner, DSHandle versionOwner, DSHandle renditionOwner)
	{
		this.docACL = docACL;
		this.versionACL = versionACL;
		this.renditionACL = renditionACL;

		this.docOwner = docOwner;
		this.versionOwner = versionOwner;
		this.renditionOwner = renditionOwner;
	}

	/**
	 * The document-level fields stay null here, so getDocumentACL and getDocumentOwner return null
	 * for bundles built this way.
	 */
	public DSDocumentPrincipalsBundle(DSAclEntry[] versionACL, DSAclEntry[] renditionACL, DSHandle versionOwner,
			DSHandle renditionOwner)
	{
		docACL = null;
		this.versionACL = versionACL;
		this.renditionACL = renditionACL;

		docOwner = null;
		this.versionOwner = versionOwner;
		this.renditionOwner = renditionOwner;
	}

	/**
	 * Only the rendition fields are set; all four document and version getters return null.
	 */
	public DSDocumentPrincipalsBundle(DSAclEntry[] renditionACL, DSHandle renditionOwner)
	{
		docACL = null;
		versionACL = null;
		this.renditionACL = renditionACL;

		docOwner = null;
		versionOwner = null;
		this.renditionOwner = renditionOwner;
	}

	public DSAclEntry[] getDocumentACL()
	{
		return docACL;
	}

	public DSAclEntry[] getVersionACL()
	{
		return versionACL;
	}

	public DSAclEntry[] getRenditionACL()
	{
		return renditionACL;
	}

	public DSHandle getDocumentOwner()
	{
		return docOwner;
	}

	public DSHandle getVersionOwner()
	{
		return versionOwner;
	}

	public DSHandle getRenditionOwner()
	{
		return renditionOwner;
	}
}
