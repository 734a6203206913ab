package com.cymelia.docushare.shadow.features;

import com.cymelia.elf.kolvir.dbc.ElfWalkerContext;

import java.util.List;

/**
 * Keeper of 'walkers' for Shadow tasks that require a separate identity.
 * A walker is a walker/cursor sort of thing.
 *
 */
public interface Walker {

	/**
	 * The different 'modes' of walkers. Note that these correspond to how the 
	 *   walker is EXECUTED, which in turn is used to define what operation to execute. 
	 */
	public enum Action {
		 /**
		  * The value names how the walker is run, and that choice decides which operation the
		  * discovered ids are used for.
		  */
		 queryToCursor,
		 /**
		  * delete and expunge are separate modes, so a walker discovered for one cannot be used
		  * for the other.
		  */
		 delete,
		 expunge,
		 restore,
		 /**
		  * Every chunk method takes the same Action that was used in discoverForAction.
		  */
		 shrinkWrapped
	}
	
	
	/**
	 * Get a walker
	 * @param token - the 'ID' / the name used for the walker
	 * @return a walker object - this walker will have data required for this shadow token to continue
	 */
	public ElfWalkerContext getWalkerContext(String token);

	/** 
	 * Starting at the provided to/from IDs, walk through the underlying objects until we find something that 
	 *   needs to be used for the provided action.
	 * 
	 * @param phase - the action
	 * @param context - the data required for the action
	 * @param fromList - the objects that are the starting point
	 * @param toList - the objects we are aiming towards
	 */
	public void discoverForAction(Action phase, ElfWalkerContext context, List<String> fromList, List<String> toList);
	
	/** 
	 * Starting at the provided ID, walk through the underlying objects until we find something that 
	 *   needs to be used for the provided action.
	 * 
	 * @param phase - the action
	 * @param context - the data required for the action
	 * @param toToken - the object we are aiming towards
	 */
	public void discoverForAction(Action phase, ElfWalkerContext context, String toToken);
	
	/** 
	 * For the specified action, walk 'ahead' and pull out the next thing to be acted-on. 
	 *   There are no guarantees of uniqueness.
	 * 
	 * @param phase - the action we are cursoried against
	 * @param context - the data required for the action we are walking with
	 * @param chunkSize - the max amount of ids to be returned.
	 */
	public List<String> nextChunkForAction(Action phase, ElfWalkerContext context, int chunkSize);
	
	/** 
	 * For the specified action, remove the objects representing the results of the current context.
	 * 
	 * @param phase - the action we are cursoried against
	 * @param context - the data required for the action we are walking with
	 * @param chunkSize - the ids to be removed.
	 */
	public void removeChunkForAction(Action phase, ElfWalkerContext context, List<String> chunkSize);

	/** 
	 * Clean up after we are done with the context.
	 * @param phase - the action we are cursoried against
	 * @param context - the data required for the action we are walking with
	 */
	public void cleanupForAction(Action phase, ElfWalkerContext context);

	/** 
	 * Delete the given nodes.
	 * @param nodeIds
	 */
	public void delete(List<String> nodeIds);
}
