/*
 * Serves schema queries for one shadow session. Reads of the raw schema, the localized schema and
 * the class hierarchies go to the shared SchemaCache, while schema-changing calls clear that cache
 * before delegating to ElfSession. Validation, version, compatibility and index calls pass
 * straight through to the session.
 */
package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.Schema;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;

import java.util.Locale;
import java.util.Set;

import org.jdom.Document;

@ShadowSessionScoped
public class SchemaImpl implements Schema {
	private final ElfSession elfSession;
	/**
	 * Session locale that picks which localized schema the shared cache returns.
	 */
	private final Locale locale;
	private final SchemaCache schemaCache;

	@Inject
	public SchemaImpl(SchemaCache schemaCache, ElfSession elfSession, Locale locale) {
		this.elfSession = elfSession;
		this.locale = locale;
		this.schemaCache = schemaCache;
	}

	@Override
	public Document getSchema() {
		// Loads and stamps the schema on first use after any invalidation; later calls return the
		// cached document.
		return schemaCache.get();
	}
	
	@Override
	public Document getLocalizedSchema() {
		// Each distinct locale is localized once and kept in the cache until the cache is
		// invalidated.
		return schemaCache.get(locale);
	}

	@Override
	public int getDbVersion() {
		return elfSession.getDbVersion();
	}

	@Override
	public void validateSchemaChangesList(Document changes) {
		elfSession.validateSchemaChangesList(changes);
	}

	@Override
	public void validateSchemaChangesForSite(Document changes) {
		elfSession.validateSchemaChangesForSite(changes);
	}

	@Override
	public Document modifySchema(Document changes, boolean inSingleUserMode) {
		// Clearing comes before the change, so later reads reload from the store even if
		// modifySchema throws.
		schemaCache.invalidate();
		return elfSession.modifySchema(changes, inSingleUserMode);
	}

	@Override
	public void upgradeSchemaDocumentFormat(Document newSchema) {
		// Same ordering as modifySchema: cached schema, localized copies and hierarchies are
		// dropped before the new format is written.
		schemaCache.invalidate();
		elfSession.upgradeSchemaDocumentFormat(newSchema);
	}

	@Override
	public Set<String> getClassHierarchyUsingAncestor(String className) {
		// The result is a cached set of class names that can reach className through reference
		// properties carrying the ancestor rule.
		return schemaCache.getClassHierarchyUsingAncestor(className);
	}

	@Override
	public Set<String> getClassHierarchyUsingEventScope(String className) {
		return schemaCache.getClassHierarchyUsingEventScope(className);
	}

	@Override
	public boolean isSingleUserRequired(Document changes) {
		return elfSession.requiresSingleUserModifySchema(changes);
	}

	@Override
	public Document isCompatibleSchema(Document checkSchema) {
		return elfSession.isCompatibleSchema(checkSchema);
	}

	@Override
	public void resetIndexes() {
		elfSession.resetIndexes();
	}
}
