/*
 * Chooses one path from an object up to the synthetic Workspace-@root@ handle, given each known
 * object's list of parent handles. Callers add child-to-parents pairs, then call getLineagePath,
 * which starts one partial chain per parent of the target, traces the chains first in, first out,
 * and keeps the last chain that reaches the end. _lineageLengthToAncestors records the best length
 * seen for each eldest ancestor and for the root, and moreEfficientChainExists reads it to drop
 * chains that cannot do better.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSLineageMap {
    
    private static final Logger log = LoggerFactory.getLogger(DSLineageMap.class);
    private String _childHandle = null;
    /**
     * Child handle to its parents; a later add for the same child replaces the earlier list.
     */
    private HashMap<String, List<String>> _parentMap;
    private ArrayList<DSLineageChain> _partialChains;
    /**
     * Seeded with the root at Integer.MAX_VALUE so the root test prunes nothing until one chain
     * has been traced to the end.
     */
    private HashMap<String,Integer> _lineageLengthToAncestors;
    
    private DSLineageMap(String handle) {
        _childHandle = handle;
        _parentMap = new HashMap<String, List<String>>();
        _partialChains = new ArrayList<DSLineageChain>();
        _lineageLengthToAncestors = new HashMap<String,Integer>();
        _lineageLengthToAncestors.put(
                "Workspace-@root@", Integer.MAX_VALUE);
    }
    
    public static DSLineageMap create(DSHandle handle) {
        return new DSLineageMap(handle.toString());
    }
    
    public static DSLineageMap create(String handle) {
        return new DSLineageMap(handle);
    }
    
    public void add(String childHandle, List<String> parentHandles) {
        _parentMap.put(childHandle, parentHandles);
    }
    
    public String getLineagePath() {
        List<String> parents = _parentMap.get(_childHandle);
        DSLineageChain optimalChain = null;
        for (String parent : parents) {
            addLineageChain(new DSLineageChain(null, parent));
            if (log.isDebugEnabled()) {
                log.debug("addLineageChain: " + parent );
            }
        }
        optimalChain = traceAllLineages();
        if (log.isDebugEnabled()) {
            log.debug("path to root is: " + optimalChain.getLineagePath() );
        }
        return optimalChain.getLineagePath();
    }
    
    private void addLineageChain(DSLineageChain chain) {
        // A chain is queued only when no recorded chain is at least as short; once queued, its
        // length becomes the best known for its eldest ancestor.
        if (moreEfficientChainExists(chain)) {
            return;
        }
        _partialChains.add(chain);

        String eldestAncestor = chain.getEldestAncestor();
        _lineageLengthToAncestors.put(eldestAncestor, chain.getLineageLength());
    }
    
    private boolean moreEfficientChainExists(DSLineageChain chain) {
        // make sure that we haven't already got a chain
        if (log.isDebugEnabled()) {
            log.debug("length to root is " + 
                _lineageLengthToAncestors.get("Workspace-@root@").toString());
        }
        // First test: drop the chain if a finished root path is already no longer than the least
        // this chain could reach. Second test: drop it if its eldest ancestor already has a
        // recorded length no greater than this chain's; an ancestor with no record keeps the
        // chain.
        if (_lineageLengthToAncestors.get("Workspace-@root@")
                <= chain.getMinimumLineageLengthToRoot()) {
            return true;
        }
        
        // see how we compare with the ancestor
        String latestAncestor = chain.getEldestAncestor();
        Integer lineageLength = _lineageLengthToAncestors.get(latestAncestor);
        if(lineageLength == null) {
            return false;
        }
        return lineageLength <= chain.getLineageLength();
    }
    
    private DSLineageChain traceAllLineages() {
        DSLineageChain optimalChain = null;
        // Chains are taken from the front while tracing appends branches at the back; the result
        // is the last chain that finished, and a later chain can finish only after passing the
        // root-length test against the earlier result.
        while (!_partialChains.isEmpty()) {
            DSLineageChain chainTracedToEnd = traceLineageToRoot(_partialChains.remove(0));            
            if (chainTracedToEnd != null) {                
                optimalChain = chainTracedToEnd;
            }
        }
        
        return optimalChain;
    }
    
    private DSLineageChain traceLineageToRoot(DSLineageChain chain) {
        // See what chain is associated with the eldest ancestor
        // Keep track of the best lineage length for that ancestor
        if (chain.isTracedToRoot()) {
            return chain;
        } else {
            String currentEldestAncestor = chain.getEldestAncestor();
            List<String> eldestAncestorParents = _parentMap.get(currentEldestAncestor);
            // Follows the first parent at each step and queues every other parent as a branch, so
            // parents [A, B] continue with A and queue B. The loop stops when the eldest ancestor
            // has no entry in _parentMap, as with the synthetic root, which is never added as a
            // child.
            while (eldestAncestorParents != null) {
                // add copies to the pending queue to maintain a trace for the other parents
                int nCountEldestAncestorParents = eldestAncestorParents.size();
                for (int i = 1; i < nCountEldestAncestorParents ; i++) {
                    addLineageChain(new DSLineageChain(chain, eldestAncestorParents.get(i)));
                }
                // and continue our trace with the first parent
                String eldestAncestorParent = eldestAncestorParents.get(0);
                chain = new DSLineageChain(chain, eldestAncestorParent);
                if (moreEfficientChainExists(chain)) {
                    return null;
                }
                
                eldestAncestorParents = _parentMap.get(eldestAncestorParent);
            }
            
            // we have made it to the end
            _lineageLengthToAncestors.put("Workspace-@root@", chain.getLineageLength());
            return chain;
        }
    }
}
