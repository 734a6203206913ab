/*
 * Tracks the current KVService service mode and moves KVServiceProcessor between modes. The
 * starting mode is read from the processor once, when the object is built. set checks the
 * requested transition, calls the matching processor setter and records the new mode, and get
 * returns the recorded mode. As a singleton, all callers share one recorded mode.
 */
package com.cymelia.docushare.shadow.platform;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;
import com.cymelia.docushare.shadow.features.elf.UserNameToHandle;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService;

/**
 * Wires together the KVServiceProcessor and the service mode provider.
 */
@Singleton
public class ServiceModeProvider implements MutableProvider<KVService.ServiceMode> {

	private final KVServiceProcessor kvServiceProcessor;
	private final Provider<UserHandleProvider> userHandleProvider;
	private final UserNameToHandle userNameToHandle;
	private final Provider<MutableProvider<String>> remoteUserNameProvider;
	private KVService.ServiceMode mode;
	
	@Inject
	public ServiceModeProvider(
			final KVServiceProcessor kvServiceProcessor,
			@Named("remoteUserName")
			final Provider<MutableProvider<String>> remoteUserNameProvider,
			final Provider<UserHandleProvider> userHandleProvider,
			final UserNameToHandle userNameToHandle) {
		this.kvServiceProcessor = kvServiceProcessor;
		// This is a snapshot taken once, so later changes made directly on the processor are not
		// reflected by get.
		this.mode = kvServiceProcessor.getMode();
		this.userHandleProvider = userHandleProvider;
		this.userNameToHandle = userNameToHandle;
		this.remoteUserNameProvider = remoteUserNameProvider;
	}

	@Override
    public void set(final KVService.ServiceMode m) {
		// When leaving install mode, the remote user name is resolved to a handle and stored. This
		// runs before any check below, so the handle is set even if the requested transition is
		// then rejected.
		if ((mode == KVService.ServiceMode.install) && (mode != m)) {
			final String userName = remoteUserNameProvider.get().get();
			final String userId = userNameToHandle.getHandle(userName);
			userHandleProvider.get().set(userId);
		}
		// From shrinkWrap the only allowed target is readWrite, so asking for shrinkWrap again
		// also throws here.
		if ((mode == KVService.ServiceMode.shrinkWrap) && (m != KVService.ServiceMode.readWrite)) {
			throw new WebSystemException("Cannot go from shrinkWrap mode to " +
					m + " mode");
		}
		switch (m) {
		case readOnly:
			kvServiceProcessor.setReadOnlyMode();
			mode = m;
			break;
		case readWrite:
			kvServiceProcessor.setReadWriteMode();
			mode = m;
			break;
		case upgrade:
			kvServiceProcessor.setUpgradeMode();
			mode = m;
			break;
		case install:
			// Install can only be requested while already in install; the processor is not called
			// and the mode stays the same.
			if (!KVService.ServiceMode.install.equals(mode)) {
				throw new WebSystemException("Cannot set server to install mode");
			}
			break;
		case modifySchema:
			// In install or upgrade mode a modifySchema request is ignored without an error, and
			// the mode stays the same.
			if (!KVService.ServiceMode.install.equals(mode) &&
					!KVService.ServiceMode.upgrade.equals(mode)) {
				kvServiceProcessor.setModifySchemaMode();
				mode = m;
			}
			break;
		case shrinkWrap:
			// shrinkWrap may be entered only from readWrite; for example, readOnly to shrinkWrap
			// throws.
			if (!KVService.ServiceMode.readWrite.equals(mode)){
				throw new WebSystemException("Cannot enter shrinkWrap mode from " +
						mode);
			}
			kvServiceProcessor.setShrinkWrapMode();
			mode = m;
			break;
		// Any other mode value leaves both the processor and the recorded mode unchanged.
		default:
			break;
		}
	}

	@Override
	public KVService.ServiceMode get() {
		return mode;
	}

}
