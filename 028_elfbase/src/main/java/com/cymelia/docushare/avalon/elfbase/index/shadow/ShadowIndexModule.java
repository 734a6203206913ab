package com.cymelia.docushare.avalon.elfbase.index.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ShadowIndexModule extends AbstractShadowModule implements Module {

	@Override
	public void configure() {
		// Binds every index resource in this package, including the reindexSince, stop and
		// validateHandles commands.
		bindResource(IndexAll.class);
		bindResource(Index.class);
		bindResource(GetReindexStatus.class);
		bindResource(Stop.class);
		bindResource(Recover.class);
		bindResource(ReindexSince.class);
		bindResource(ValidateHandles.class);
		bindResource(Execute.class);
	}

}
