/*
 * Collects an ordered batch of create and link commands that refer to objects not yet created.
 * Each add method records a DSCreateCommandDescImpl in the commands list and returns handle
 * proxies as placeholders, so later commands can name objects made by earlier ones. New proxies
 * take their number from a shared counter that rises by one for each proxy. The recreate variants
 * instead return proxies supplied by the caller and set the doingRecreate flag. The report class
 * later looks up real handles by a proxy's sequence number.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAclEntryProxy;
import com.cymelia.docushare.DSCompoundCreateList;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCreateCommandDesc;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSHandleProxy;
import com.cymelia.docushare.property.DSProperties;

import java.io.Serializable;
import java.util.ArrayList;

public class DSCompoundCreateListImpl implements DSCompoundCreateList, Serializable
{
    /**
     * Starts at 0 and is raised before each new proxy is built, so the first proxy gets 1, the
     * next 2, and so on.
     */
    private Integer            sequenceNumber = new Integer(0);
    /**
     * Stays null only until a constructor fills it. setCommands can replace it with a caller's
     * list.
     */
    private ArrayList          commands = null;
    /**
     * Set to true by every addRecreate method. Only a constructor or setDoingRecreate sets it back
     * to false.
     */
    private boolean            doingRecreate = false;
    
    protected DSCompoundCreateListImpl()
    {
        sequenceNumber = new Integer(0);
        commands = new ArrayList();
    }
    
    /**
     * Same as the no-argument constructor, but also sets the recreate flag from the argument.
     */
    protected DSCompoundCreateListImpl(boolean doingRecreate)
    {
        sequenceNumber = new Integer(0);
        commands = new ArrayList();        
        this.doingRecreate = doingRecreate;
    }
    
    /**
     * Wraps an existing real handle in a proxy carrying the next sequence number.
     */
    public DSHandleProxy makeHandleProxy(DSHandle h)
    {
        sequenceNumber = new Integer(sequenceNumber.intValue() + 1);
        
        return new DSHandleProxyImpl(sequenceNumber, h);
    }
    
    public DSAclEntryProxy[] makeAclEntryProxy(DSAclEntry [] realACL)
    {
        // Every entry gets a new principal proxy, so the counter advances once per entry. For
        // example, three entries with the counter at 5 get proxies 6, 7 and 8.
        DSAclEntryProxy[] proxyACL = new DSAclEntryProxyImpl[realACL.length];
        for (int i=0; i<realACL.length; i++)
            proxyACL[i] = makeAclEntryProxy(
                makeHandleProxy(realACL[i].principal),
                realACL[i].permissions);
        
        return proxyACL;
    }    
    
    public DSAclEntryProxy makeAclEntryProxy(DSHandleProxy proxyPrincipal, int permissions )
    {
        return new DSAclEntryProxyImpl(proxyPrincipal, permissions);
    }
    
    /**
     * Builds a placeholder with a sequence number but no real handle, for an object the batch will
     * create.
     */
    private DSHandleProxy makeHandleProxy()
    {
        sequenceNumber = new Integer(sequenceNumber.intValue() + 1);
        
        return new DSHandleProxyImpl(sequenceNumber);
    }
    
    public DSHandleProxy addCreateObject(
        DSProperties      prototype,       
        String            linkType,        
        DSHandleProxy     hSource,         
        DSHandleProxy     hOwner,          
        com.cymelia.docushare.DSAclEntryProxy[] access
    ) throws DSException {
        // One placeholder for the new object. The same proxy is stored in the command and
        // returned, so both refer to one number.
        DSHandleProxy phReturn = makeHandleProxy();
        
        commands.add(new DSCreateCommandDescImpl(
            prototype,
            linkType,
            hSource,
            hOwner,
            access,
            phReturn));
        
        return phReturn;
    }
    
    public DSHandleProxy addCreateGroup(
        DSProperties      prototype,       
        DSHandleProxy     hOwner           
    ) throws DSException {
        DSHandleProxy phReturn = makeHandleProxy();
        
        commands.add(new DSCreateCommandDescImpl(
            prototype,
            hOwner,
            phReturn));
        
        return phReturn;        
    }
    
    public DSHandleProxy addCreateUser(
        DSProperties      prototype,       
        String            domain,          
        String            userName,        
        String            password         
    ) throws DSException {
        DSHandleProxy phReturn = makeHandleProxy();
        
        commands.add(new DSCreateCommandDescImpl(
            prototype,
            domain,
            userName,
            password,
            phReturn));        
        
        return phReturn;                
    }
    
    public DSHandleProxy[] addCreateDocument(
        DSProperties          docPrototype,      
        DSProperties          versionPrototype,  
        DSProperties          renditionPrototype,
        DSContentElement []   contentElements,   
        String               contentType,       
        String               linkType,           
        DSHandleProxy        source,             
        DSHandleProxy        owner,              
        com.cymelia.docushare.DSAclEntryProxy[]  access
    ) throws DSException {
        // Array initializers run left to right, so with the counter at 4 the three proxies get 5,
        // 6 and 7, in the positions addRecreateDocument fills with docH, verH and rendH.
        DSHandleProxy [] phs = { makeHandleProxy(), makeHandleProxy(), makeHandleProxy() };
        
        commands.add(new DSCreateCommandDescImpl(
            docPrototype,           
            versionPrototype,       
            renditionPrototype,     
            contentElements,        
            contentType,            
            linkType,               
            source,                 
            owner,                
            access,                
            phs));
        
        return phs;
    }
    
    public DSHandleProxy[] addRecreateDocument(
        DSHandleProxy         docH,              
        DSHandleProxy         verH,              
        DSHandleProxy         rendH,             
        DSProperties          docPrototype,      
        DSProperties          versionPrototype,  
        DSProperties          renditionPrototype,
        DSContentElement []   contentElements,   
        String               contentType,       
        String               linkType,           
        DSHandleProxy        source,             
        DSHandleProxy        docOwner,           
        DSHandleProxy        versionOwner,       
        DSHandleProxy        renditionOwner,     
        com.cymelia.docushare.DSAclEntryProxy[]  docAccess,  
        com.cymelia.docushare.DSAclEntryProxy[]  versionAccess,    
        com.cymelia.docushare.DSAclEntryProxy[]  renditionAccess   
    ) throws DSException {
        // The caller's proxies are reused as they are, so the counter does not advance for a
        // recreate.
        doingRecreate = true;
        DSHandleProxy [] phs = { docH, verH, rendH };
        
        commands.add(new DSCreateCommandDescImpl(
            docPrototype,           
            versionPrototype,       
            renditionPrototype,     
            contentElements,        
            contentType,            
            linkType,               
            source,                 
            docOwner,             
            versionOwner,         
            renditionOwner,       
            docAccess,             
            versionAccess,         
            renditionAccess,      
            phs));
        
        return phs;        
    }
    
    public DSHandleProxy[] addAddVersion(
        DSHandleProxy         doc,     
        DSProperties          versionPrototype,  
        DSProperties          renditionPrototype,
        DSContentElement []   contentElements, 
        com.cymelia.docushare.DSAclEntryProxy[] access
    ) throws DSException {
        // Two placeholders, in the positions addRecreateVersion fills with verH and rendH; the
        // document is named by the existing doc proxy.
        DSHandleProxy [] phs = { makeHandleProxy(), makeHandleProxy() };

        commands.add(new DSCreateCommandDescImpl(
            doc,                
            versionPrototype,   
            renditionPrototype, 
            contentElements,  
            access,                
            phs));
        
        return phs;        
    }
    
    public DSHandleProxy[] addRecreateVersion(
        DSHandleProxy         doc,               
        DSHandleProxy         verH,            
        DSHandleProxy         rendH,           
        DSProperties          versionPrototype,  
        DSProperties          renditionPrototype,
        DSContentElement []   contentElements, 
        DSHandleProxy         versionOwner, 
        DSHandleProxy         renditionOwner,
        com.cymelia.docushare.DSAclEntryProxy[] versionAccess, 
        com.cymelia.docushare.DSAclEntryProxy[] renditionAccess 
    ) throws DSException {
        doingRecreate = true;
        // The doc proxy is passed to the command but is not part of the returned array.
        DSHandleProxy [] phs = { verH, rendH };
        
        commands.add(new DSCreateCommandDescImpl(
            doc,                
            versionPrototype,   
            renditionPrototype, 
            contentElements,    
            versionOwner,     
            renditionOwner,   
            versionAccess,      
            renditionAccess,                 
            phs));
        
        return phs;        
    }    
    
    public DSHandleProxy addAddRendition(DSHandleProxy version, DSProperties renditionPrototype, DSContentElement [] contentElements) throws DSException {
        DSHandleProxy phReturn = makeHandleProxy();
        
        commands.add(new DSCreateCommandDescImpl(version, renditionPrototype, contentElements, phReturn));        
        
        return phReturn;
    }
    
    public DSHandleProxy addRecreateRendition(
        DSHandleProxy         version, 
        DSHandleProxy         rendH, 
        DSProperties          renditionPrototype, 
        DSContentElement []   contentElements, 
        DSHandleProxy         renditionOwner, 
        com.cymelia.docushare.DSAclEntryProxy[] renditionAccess  
    ) throws DSException {
        doingRecreate = true;
        // rendH is returned unchanged; no new sequence number is taken.
        DSHandleProxy phReturn = rendH;
        
        commands.add(new DSCreateCommandDescImpl(version, renditionPrototype, contentElements,   
            renditionOwner, 
            renditionAccess, 
            phReturn));
        
        return phReturn;        
    }
    
    public DSHandleProxy addCreateWorkspace(
        DSProperties          prototype,
        String                linkType,      
        DSHandleProxy         source,        
        DSHandleProxy         membershipGroup, 
        DSHandleProxy         owner,           
        com.cymelia.docushare.DSAclEntryProxy[] access                        
    ) throws DSException 
    {
        // Like addCreateObject, but the command also records the membership group proxy.
        DSHandleProxy phReturn = makeHandleProxy();
        
        commands.add(new DSCreateCommandDescImpl(
            prototype, 
            linkType, 
            source, 
            membershipGroup, 
            owner, 
            access, 
            phReturn));
        
        return phReturn;
    }
    
    public void addReplaceDestinations(
        DSHandleProxy        source,           
        String               linkType,         
        DSHandleProxy [] newDestinations
    ) throws DSException {
        // The true flag marks this command as replacing the source's destinations;
        // addAddDestinations passes false to add to them. Neither returns a proxy.
        commands.add(new DSCreateCommandDescImpl(
            source,
            linkType,
            newDestinations,
            true));
    }
    
    public void addAddDestinations(
        DSHandleProxy        source,           
        String               linkType,         
        DSHandleProxy [] addedDestinations
    ) throws DSException {
        commands.add(new DSCreateCommandDescImpl(
            source,
            linkType,
            addedDestinations,
            false));
    }
    
    public void removeCommand(
        DSHandleProxy        h    
    ) throws DSException {
        // Removes a command when h equals, by equals, any proxy that command returned. If nothing
        // matches, the list is unchanged.
        for (int i = 0; i < commands.size(); i++)
        {
            DSCreateCommandDescImpl cmd = (DSCreateCommandDescImpl) commands.get(i);
            DSHandleProxy[] returnedProxies =cmd.getReturnedProxyHandles();
            for (int j = 0; j < returnedProxies.length; j++)
            {
                if (h.equals(returnedProxies[j]))
                {
                    commands.remove(i);
                    // Stops checking the rest of this command's proxies once it has been removed.
                    break;
                }
            }
        }
        
    }    
    
    public void setDoingRecreate(boolean doingRecreate) { this.doingRecreate = doingRecreate;}
    public boolean getDoingRecreate() { return doingRecreate;}    

    public Integer getSequenceNumber()
    {
        return sequenceNumber;
    }

    public void setSequenceNumber(Integer sequenceNumber)
    {
        this.sequenceNumber = sequenceNumber;
    }

    public DSCreateCommandDesc[] getCommands()
    {
        // Returns a new array in insertion order. Adding to this list later does not change an
        // array already returned.
        return (DSCreateCommandDesc[]) commands.toArray(new DSCreateCommandDesc[commands.size()]);
    }

    public void setCommands(ArrayList commands)
    {
        // Stores the given list itself, without copying it, so later changes through either
        // reference affect both.
        this.commands = commands;
    }

}
