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

/**
 * The DSCompoundCreateListImpl collects create commands that are
 * submitted together. The add methods return handle proxies that stand
 * for objects not yet created; these proxies can be passed to later
 * commands in the same list to express dependencies.
 *
 */

public class DSCompoundCreateListImpl implements DSCompoundCreateList, Serializable
{
    /**
     * Each new proxy, plain or wrapping a handle, takes the next value from this counter, so
     * sequence numbers are unique within one list unless setSequenceNumber resets them.
     */
    private Integer sequenceNumber = new Integer( 0 );
    private ArrayList commands = null;
    
    protected DSCompoundCreateListImpl(){
        this.sequenceNumber = new Integer( 0 );
        this.commands = new ArrayList();
    }
          
    /**
     * Convert an existing DSHandle to a DSHandleProxy
     * <p>
     * @param    h                  DSHandle to convert
     * @return   DSHandleProxy
     * 
     */ 
    public DSHandleProxy makeHandleProxy(DSHandle h) {
        // This also advances the counter, so converting handles uses up sequence numbers just like
        // creating proxies does.
        this.sequenceNumber = new Integer( this.sequenceNumber.intValue() + 1 );
        return new DSHandleProxyImpl( this.sequenceNumber, h); 
    }
        
    /**
     * Make an array of AclEntryProxies for an array of real AclEntries.
     * <p>
     * @param    realACL                  array of DSAclEntry to convert
     * @return   DSAclEntryProxy[]
     *
     */
    public DSAclEntryProxy[] makeAclEntryProxy( DSAclEntry[] realACL ) 
    {
        // Makes one new handle proxy for each entry's principal. A null array throws
        // NullPointerException.
        DSAclEntryProxy proxyACL[] = new DSAclEntryProxyImpl[realACL.length];
        for (int i = 0; i < realACL.length; i++)
        {
            proxyACL[i] = makeAclEntryProxy( 
                    makeHandleProxy( realACL[i].principal ),
                    realACL[i].permissions
                    );
        }
        return proxyACL;
    } 
        
    /**
     * Create a DSAclEntryProxy from a principal handle proxy and permissions.
     * <p>
     * @return   DSAclEntryProxy
     *
     */
    public DSAclEntryProxy makeAclEntryProxy( DSHandleProxy proxyPrincipal, int permissions) 
    {
        return new DSAclEntryProxyImpl(proxyPrincipal, permissions);
    }
				
    /**
     * Generate a new handle proxy.
     * <p>
     * @return   DSHandleProxy
     * 
     */ 
    private DSHandleProxy makeHandleProxy() {
        this.sequenceNumber = new Integer( this.sequenceNumber.intValue() + 1 );
        return new DSHandleProxyImpl( this.sequenceNumber ); 
    }
    
    /**
     * Create an Object prototype, specifying parents, and owner.
     * <p>
     * Object-specific fields are directly in prototype (no mapping required).
     * <p>
     * @param linkType  a valid linkType
     * @param source    the handle proxy of the source object for this link
     * @param owner     the handle proxy of the owner object for this link
     * @param access    An array of AclEntries that will be set on the
     *                  object after creation.
     * @return          returns a DSHandleProxy representing the handle of
     *                  the Object created.
     */ 
    public DSHandleProxy addCreateObject(
            DSProperties prototype, 
            String linkType, 
            DSHandleProxy source, 
            DSHandleProxy owner, 
            DSAclEntryProxy[] access
            )
        throws DSException
    {
        // The proxy is allocated before the command is queued, and it is what the caller uses to
        // refer to this object in later commands.
        DSHandleProxy phReturn = makeHandleProxy();
        this.commands.add( 
                new DSCreateCommandDescImpl(
                    prototype,
                    linkType,
                    source,
                    owner,
                    access,
                    phReturn
                    )
                );
        return phReturn;
    }

    /**
     * Create a Group prototype, specifying the owner.
     * <p>
     * Group-specific fields are directly in prototype (no mapping required).
     * <p>
     * @param owner     the handle proxy of the owner object for this link
     * @return          returns a DSHandleProxy representing the handle of
     *                  the Group created.
     */ 
    public DSHandleProxy addCreateGroup(
            DSProperties prototype, 
            DSHandleProxy owner
            )
        throws DSException
    {
        DSHandleProxy phReturn = makeHandleProxy();
        this.commands.add( 
                new DSCreateCommandDescImpl(
                    prototype,
                    owner,
                    phReturn
                    )
                );
        return phReturn;
    }

    /**
     * Create a User prototype.
     * <p>
     * User-specific fields are directly in prototype (no mapping required).
     * <p> 
     * @return          returns a DSHandleProxy representing the handle of
     *                  the User created.
     */ 
    public DSHandleProxy addCreateUser(
            DSProperties prototype,
            String domain,
            String username,
            String password
            )
        throws DSException
    {
        DSHandleProxy phReturn = makeHandleProxy();
        this.commands.add( 
            new DSCreateCommandDescImpl(
                prototype,
                domain,
                username,
                password,
                phReturn
               )
        );
        return phReturn;
    }

    /**
     * Document creation is not supported in a compound create list.
     * <p>
     * @throws DSException always
     */ 
    public DSHandleProxy[] addCreateDocument (DSProperties docPrototype,
            DSProperties versionPrototype, DSProperties renditionPrototype,
            DSContentElement[] contentElements, String contentType, 
            String linkType, DSHandleProxy source,
            DSHandleProxy owner, DSAclEntryProxy[] access) throws DSException {
                // Always throws, and nothing is added to the list.
                throw new DSException( 
                        1, 
                        "Compound create doesn't support Document yet." );
    }

    /**
     * Version creation is not supported in a compound create list.
     * <p> 
     * @throws DSException always
     */ 
    public DSHandleProxy[] addAddVersion (DSHandleProxy doc,
            DSProperties versionPrototype, DSProperties renditionPrototype,
            DSContentElement[] contentElements, DSAclEntryProxy[] access) throws DSException {
                throw new DSException( 
                        1, 
                        "Compound create doesn't support Version yet." );
    }

    /**
     * Rendition creation is not supported in a compound create list.
     * <p>
     * @throws DSException always
     */ 
    public DSHandleProxy addAddRendition (DSHandleProxy version,
            DSProperties renditionPrototype, DSContentElement[] contentElements) throws DSException {
                throw new DSException( 
                        1, 
                        "Compound create doesn't support Rendition yet." );
    }

    /**
     * Create a Workspace prototype, specifying parent, membership group and owner.
     * <p>
     * Workspace-specific fields are directly in prototype (no mapping required).
     * <p>
     * @param owner     the handle proxy of the owner object for this link
     * @return          returns a DSHandleProxy representing the handle of
     *                  the Workspace created.
     */ 
    public DSHandleProxy addCreateWorkspace(
            DSProperties prototype, 
            String linkType,
            DSHandleProxy source, 
            DSHandleProxy membershipGroup,
            DSHandleProxy owner,
            DSAclEntryProxy[] access
            )
        throws DSException
    {
        DSHandleProxy phReturn = makeHandleProxy();
        this.commands.add( 
                new DSCreateCommandDescImpl(
                    prototype,
                    linkType,
                    source,
                    membershipGroup,
                    owner,
                    access,
                    phReturn
                    )
                );
        return phReturn;
    }
    
    /**
     * Remove the proxy handle and associated command from the compound list.
     * Call requires that input h.equals() (comparing sequence numbers) an
     * existing handle proxy's sequence number, otherwise no action is taken.
     * <p>
     * @param h         the handle proxy of handle in the list.
     */ 
    public void removeCommand(DSHandleProxy h) 
        throws DSException
    {
        // Removes at most one command for each matching proxy, then continues from the next index.
        // Because the list shifts after a removal, the command that moves into slot i is skipped
        // in this pass.
        for (int i = 0; i < this.commands.size(); i++)
        {
            DSCreateCommandDescImpl cmd = (DSCreateCommandDescImpl) this.commands.get( i );
            DSHandleProxy[] returnedProxies = cmd.getReturnedProxyHandles();
            for (int j = 0; j < returnedProxies.length; j++)
            {
                if ( h.equals( returnedProxies[j] ) )
                {
                    this.commands.remove( i );
                    break;
                }
            }
       }    
    }

    public Integer getSequenceNumber(){
        return this.sequenceNumber;
    }

    /**
     * Resetting the counter can make later proxies reuse sequence numbers that already exist,
     * which breaks the report lookup and removeCommand.
     */
    public void setSequenceNumber( Integer sequenceNumber ){
        this.sequenceNumber = sequenceNumber;
    }

    public DSCreateCommandDesc[] getCommands(){
        return (DSCreateCommandDesc[]) this.commands.toArray(
                new DSCreateCommandDesc[ this.commands.size() ]
                );
    }

    /**
     * Replaces the list with the one given, without copying it. Elements must be
     * DSCreateCommandDescImpl, or removeCommand fails when it casts them.
     */
    public void setCommands( ArrayList commands ){
        this.commands = commands;
    }


}
