package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.assistedinject.Assisted;

/**
 * Interface to generate the ContentRuleProcessor thread; the int settings are told apart by their
 * names.
 */
public interface ContentRuleProcessorFactory {

	/**
	 * pollInterval is the only long, so it needs no name. The three ints do, and their names must
	 * match the constructor's.
	 */
	public ContentRuleProcessor create(@Assisted("token") String token, long pollInterval,
			@Assisted("numThreads") int numThreads, @Assisted("batchSize") int batchSize,
			@Assisted("walkerChunkSize") int walkerChunkSize);

}
