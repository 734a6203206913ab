/*
 * Client-side RMI proxy for a remote set-properties workflow task. Each public method packs its
 * arguments into an Object array and passes them to invoke on the inherited RemoteRef, together
 * with a cached reflective Method and a fixed long, then casts or unboxes the reply. The static
 * initializer runs once at class initialization and resolves every Method field by name and
 * parameter types against the remote interfaces, loading and caching the Class objects it needs
 * through loadClass. Instances hold only the RemoteRef given to the constructor, and the static
 * Class and Method fields are the only shared state. Runtime, remote and DSException failures pass
 * through unchanged, and any other checked exception is wrapped in UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

public final class DralaSetPropertiesTaskImpl_Stub
    extends java.rmi.server.RemoteStub
    implements com.cymelia.docushare.workflow.impl.RemoteDSSetPropertiesTask, com.cymelia.docushare.workflow.impl.RemoteDSSynchronousTask, com.cymelia.docushare.workflow.impl.RemoteDSTask
{
    /**
     * Fixed version number for Java serialization of this stub. A stub sent between JVMs
     * deserializes only where the receiving class declares the same value, so change it on both
     * ends or not at all.
     */
    private static final long serialVersionUID = 2L;
    
    /**
     * Class caches filled lazily by the static initializer. Each starts null, is set by loadClass
     * on the first lookup that needs it and is reused by every later lookup, so a class name is
     * resolved once rather than once per Method. This one holds RemoteDSTask, the interface that
     * supplies most Method fields.
     */
    static java.lang.Class remoteDSTaskClass;
    /**
     * DSTask, the parameter type for the addPredecessor and removePredecessor lookups.
     */
    static java.lang.Class dsTaskClass;
    /**
     * String, the shared parameter type for getAttribute, removeAttribute, both setAttribute
     * overloads, setDSObjectHandle, setName, setNotes and setProperty.
     */
    static java.lang.Class stringClass;
    /**
     * RemoteDSSetPropertiesTask, the interface that supplies setAppend, setDSObjectHandle and
     * setProperty. Every other Method field is looked up on RemoteDSTask.
     */
    static java.lang.Class remoteDSSetPropertiesTaskClass;
    /**
     * Serializable, the declared value type of both setAttribute overloads and of setProperty. It
     * must match the interface signatures exactly for getMethod to find them.
     */
    static java.lang.Class serializableClass;
    /**
     * Class, the third parameter that tells the two setAttribute overloads apart.
     */
    static java.lang.Class classClass;
    /**
     * DSHandle, the parameter type for setDSGroupRole and setResource.
     */
    static java.lang.Class dsHandleClass;
    /**
     * Date, the parameter type for setEarliestStartDate.
     */
    static java.lang.Class dateClass;
    /**
     * java.awt.Point, the parameter type for the one-argument setLocation overload. The
     * two-argument overload is found with int.class twice instead.
     */
    static java.lang.Class pointClass;
    
     /**
      * One reflective handle per stub method, each assigned only in the static initializer and
      * passed to invoke together with that method's long. The numeric suffix keeps the two
      * setAttribute and two setLocation overloads apart.
      */
     private static java.lang.reflect.Method $method_abort_0;
    
     private static java.lang.reflect.Method $method_addPredecessor_1;
    
     private static java.lang.reflect.Method $method_forceDone_2;
    
     private static java.lang.reflect.Method $method_forceReady_3;
    
     private static java.lang.reflect.Method $method_getAttribute_4;
    
     private static java.lang.reflect.Method $method_getDSGroupRole_5;
    
     private static java.lang.reflect.Method $method_getDSTaskID_6;
    
     private static java.lang.reflect.Method $method_getDuration_7;
    
     private static java.lang.reflect.Method $method_getEarliestStartDate_8;
    
     private static java.lang.reflect.Method $method_getEndDate_9;
    
     private static java.lang.reflect.Method $method_getLocation_10;
    
     private static java.lang.reflect.Method $method_getName_11;
    
     private static java.lang.reflect.Method $method_getNotes_12;
    
     private static java.lang.reflect.Method $method_getParent_13;
    
     private static java.lang.reflect.Method $method_getPredecessors_14;
    
     private static java.lang.reflect.Method $method_getProgress_15;
    
     private static java.lang.reflect.Method $method_getResource_16;
    
     private static java.lang.reflect.Method $method_getScopedID_17;
    
     private static java.lang.reflect.Method $method_getStartDate_18;
    
     private static java.lang.reflect.Method $method_getState_19;
    
     private static java.lang.reflect.Method $method_getSuccessors_20;
    
     private static java.lang.reflect.Method $method_getTemplateId_21;
    
     private static java.lang.reflect.Method $method_getTemplateUID_22;
    
     private static java.lang.reflect.Method $method_getWorkflow_23;
    
     private static java.lang.reflect.Method $method_isRoot_24;
    
     private static java.lang.reflect.Method $method_removeAttribute_25;
    
     private static java.lang.reflect.Method $method_removePredecessor_26;
    
     /**
      * Resolved on RemoteDSSetPropertiesTask with the primitive boolean.class, not Boolean.
      */
     private static java.lang.reflect.Method $method_setAppend_27;
    
     /**
      * Two-argument setAttribute (String, Serializable). It must not be swapped with the next
      * field, whose lookup also includes Class.
      */
     private static java.lang.reflect.Method $method_setAttribute_28;
    
     /**
      * Three-argument setAttribute (String, Serializable, Class).
      */
     private static java.lang.reflect.Method $method_setAttribute_29;
    
     private static java.lang.reflect.Method $method_setDSGroupRole_30;
    
     /**
      * Resolved on RemoteDSSetPropertiesTask and takes the handle as a String, not as a DSHandle.
      */
     private static java.lang.reflect.Method $method_setDSObjectHandle_31;
    
     private static java.lang.reflect.Method $method_setDone_32;
    
     private static java.lang.reflect.Method $method_setDuration_33;
    
     private static java.lang.reflect.Method $method_setEarliestStartDate_34;
    
     /**
      * setLocation(int, int). It is chosen by the stub method's own signature, not by what the
      * argument array holds.
      */
     private static java.lang.reflect.Method $method_setLocation_35;
    
     /**
      * setLocation(Point), a separate remote method with its own Method field and long.
      */
     private static java.lang.reflect.Method $method_setLocation_36;
    
     private static java.lang.reflect.Method $method_setName_37;
    
     private static java.lang.reflect.Method $method_setNotes_38;
    
     private static java.lang.reflect.Method $method_setProgress_39;
    
     /**
      * Resolved on RemoteDSSetPropertiesTask with String and Serializable, the same parameter
      * types as the two-argument setAttribute but on the other interface.
      */
     private static java.lang.reflect.Method $method_setProperty_40;
    
     private static java.lang.reflect.Method $method_setResource_41;
    
     private static java.lang.reflect.Method $method_setScopedID_42;
    
    // constructors
    public DralaSetPropertiesTaskImpl_Stub(java.rmi.server.RemoteRef ref) {
	// The RemoteRef becomes the inherited ref field, and every method below calls invoke on it.
	// The stub keeps no other per-instance state.
	super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of abort()
    public void abort()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	// Shape shared by all remote methods. invoke forwards the call through ref, with null as the
	// argument array because abort takes no parameters. The long is the operation hash parameter
	// of RemoteRef.invoke and belongs to this Method field. Unchecked exceptions, RemoteException
	// and DSException are rethrown unchanged. The Exception catch must stay last so that only
	// other checked exceptions reach it.
	try {
	    ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    // Reached only for a checked exception that abort does not declare. UnexpectedException
	    // extends RemoteException, so callers still see only the declared types, with the real
	    // cause attached.
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of addPredecessor(com.cymelia.docushare.workflow.DSTask)
    public void addPredecessor(com.cymelia.docushare.workflow.DSTask $param_DSTask_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The task travels as the only element of a one-element array, in the order of the
	    // parameter types used for the lookup. No null check is made here, and a null task is sent
	    // as a null element.
	    ref.invoke(this, $method_addPredecessor_1, new java.lang.Object[] {$param_DSTask_1}, -4056868999967420665L);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
   /**
    * Resolves a class by name with Class.forName for the static initializer's caches. A missing
    * class becomes NoClassDefFoundError carrying the original message. Being an Error, it is not
    * caught by the initializer's NoSuchMethodException handler and stops class initialization.
    */
   static  java.lang.Class loadClass(java.lang.String $class_name) {
	try {
	    return java.lang.Class.forName($class_name); 
	} catch (java.lang.ClassNotFoundException ex) {
	    throw new java.lang.NoClassDefFoundError(ex.getMessage());
	} 
    } 
    
    // implementation of forceDone()
    public void forceDone()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Same no-argument shape as abort, but with its own Method field and long. Each method has
	    // to keep these two values together for the call to reach forceDone.
	    ref.invoke(this, $method_forceDone_2, null, 806606541864827552L);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of forceReady()
    public void forceReady()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // No-argument call like forceDone, with nothing returned and no reply to convert.
	    ref.invoke(this, $method_forceReady_3, null, 6850469515934230198L);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of getAttribute(java.lang.String)
    public java.lang.Object getAttribute(java.lang.String $param_String_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The reply comes back as Object and is returned without narrowing, so null or a value of
	    // any type reaches the caller as is. The name is sent as the only array element.
	    java.lang.Object $result = ref.invoke(this, $method_getAttribute_4, new java.lang.Object[] {$param_String_1}, -7800346774713984066L);
	    return ((java.lang.Object) $result);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of getDSGroupRole()
    public com.cymelia.docushare.DSHandle getDSGroupRole()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The reply is cast to DSHandle. A reply of another type raises ClassCastException, which
	    // as a RuntimeException leaves through the first catch unwrapped rather than as
	    // UnexpectedException.
	    java.lang.Object $result = ref.invoke(this, $method_getDSGroupRole_5, null, -7414439970292929908L);
	    return ((com.cymelia.docushare.DSHandle) $result);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of getDSTaskID()
    public com.cymelia.docushare.workflow.DSTaskID getDSTaskID()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Cast to DSTaskID. A null reply is returned as null, because a reference cast never fails
	    // on null.
	    java.lang.Object $result = ref.invoke(this, $method_getDSTaskID_6, null, -3389127895960926985L);
	    return ((com.cymelia.docushare.workflow.DSTaskID) $result);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of getDuration()
    public long getDuration()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The primitive long arrives boxed as a Long and is unboxed here. A null reply throws
	    // NullPointerException and a reply of another wrapper type throws ClassCastException, and
	    // the RuntimeException catch passes both on unwrapped.
	    java.lang.Object $result = ref.invoke(this, $method_getDuration_7, null, -8674195604702705958L);
	    return ((java.lang.Long) $result).longValue();
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of getEarliestStartDate()
    public java.util.Date getEarliestStartDate()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Cast to Date, so a null reply stays null and is handed to the caller.
	    java.lang.Object $result = ref.invoke(this, $method_getEarliestStartDate_8, null, 3459002881962925184L);
	    return ((java.util.Date) $result);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of getEndDate()
    public java.util.Date getEndDate()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Same Date handling as getEarliestStartDate, but with its own Method field and long.
	    java.lang.Object $result = ref.invoke(this, $method_getEndDate_9, null, -4343768589053738267L);
	    return ((java.util.Date) $result);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of getLocation()
    public java.awt.Point getLocation()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The reply is cast to java.awt.Point, the same type the one-argument setLocation sends.
	    java.lang.Object $result = ref.invoke(this, $method_getLocation_10, null, -1822269378855733364L);
	    return ((java.awt.Point) $result);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of getName()
    public java.lang.String getName()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Cast to String. An empty or null name is returned as received.
	    java.lang.Object $result = ref.invoke(this, $method_getName_11, null, 6317137956467216454L);
	    return ((java.lang.String) $result);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of getNotes()
    public java.lang.String getNotes()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Same String cast as getName, with no change to the text.
	    java.lang.Object $result = ref.invoke(this, $method_getNotes_12, null, 1439440066336720400L);
	    return ((java.lang.String) $result);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of getParent()
    public com.cymelia.docushare.workflow.DSTask getParent()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The reply is cast to the DSTask interface, so any implementing object the RMI runtime
	    // returns is accepted.
	    java.lang.Object $result = ref.invoke(this, $method_getParent_13, null, -5576154698288760062L);
	    return ((com.cymelia.docushare.workflow.DSTask) $result);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of getPredecessors()
    public java.util.ArrayList getPredecessors()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // A raw ArrayList is returned, and its element types are not checked here. A wrong element
	    // type shows up only later, when a caller casts that element.
	    java.lang.Object $result = ref.invoke(this, $method_getPredecessors_14, null, -8892609140551249114L);
	    return ((java.util.ArrayList) $result);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of getProgress()
    public float getProgress()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Boxed Float unboxed to float, with the same NullPointerException and ClassCastException
	    // cases as getDuration. No range is checked.
	    java.lang.Object $result = ref.invoke(this, $method_getProgress_15, null, 7760517389683041827L);
	    return ((java.lang.Float) $result).floatValue();
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of getResource()
    public com.cymelia.docushare.DSHandle getResource()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Cast to DSHandle, as in getDSGroupRole, but through a distinct Method field and long.
	    java.lang.Object $result = ref.invoke(this, $method_getResource_16, null, 4882999769776515960L);
	    return ((com.cymelia.docushare.DSHandle) $result);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of getScopedID()
    public int getScopedID()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Boxed Integer unboxed to int. A Long reply would fail the cast rather than narrow.
	    java.lang.Object $result = ref.invoke(this, $method_getScopedID_17, null, 7965220928974192445L);
	    return ((java.lang.Integer) $result).intValue();
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of getStartDate()
    public java.util.Date getStartDate()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Date cast, with null passed through unchanged.
	    java.lang.Object $result = ref.invoke(this, $method_getStartDate_18, null, -4207498389847345344L);
	    return ((java.util.Date) $result);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of getState()
    public com.cymelia.docushare.workflow.DSTaskState getState()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Cast to DSTaskState. A null reply is returned as null.
	    java.lang.Object $result = ref.invoke(this, $method_getState_19, null, -7122574120112567347L);
	    return ((com.cymelia.docushare.workflow.DSTaskState) $result);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of getSuccessors()
    public java.util.ArrayList getSuccessors()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Raw ArrayList, handled the same way as getPredecessors.
	    java.lang.Object $result = ref.invoke(this, $method_getSuccessors_20, null, -6964904694839780212L);
	    return ((java.util.ArrayList) $result);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of getTemplateId()
    public int getTemplateId()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Integer unboxed to int, like getScopedID.
	    java.lang.Object $result = ref.invoke(this, $method_getTemplateId_21, null, -5863628649201522130L);
	    return ((java.lang.Integer) $result).intValue();
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of getTemplateUID()
    public java.lang.String getTemplateUID()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Cast to String. This is unrelated to the int returned by getTemplateId, since each uses
	    // its own Method field and long.
	    java.lang.Object $result = ref.invoke(this, $method_getTemplateUID_22, null, 3731141152128643650L);
	    return ((java.lang.String) $result);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of getWorkflow()
    public com.cymelia.docushare.workflow.DSWorkflow getWorkflow()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Cast to the DSWorkflow type and returned unchanged.
	    java.lang.Object $result = ref.invoke(this, $method_getWorkflow_23, null, 5473626389812657762L);
	    return ((com.cymelia.docushare.workflow.DSWorkflow) $result);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of isRoot()
    public boolean isRoot()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Boxed Boolean unboxed to boolean. A null reply throws NullPointerException before any
	    // value is returned.
	    java.lang.Object $result = ref.invoke(this, $method_isRoot_24, null, 7675313907183588990L);
	    return ((java.lang.Boolean) $result).booleanValue();
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of removeAttribute(java.lang.String)
    public void removeAttribute(java.lang.String $param_String_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The attribute name is sent as the only argument, and nothing is returned.
	    ref.invoke(this, $method_removeAttribute_25, new java.lang.Object[] {$param_String_1}, 6567373935094810102L);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of removePredecessor(com.cymelia.docushare.workflow.DSTask)
    public void removePredecessor(com.cymelia.docushare.workflow.DSTask $param_DSTask_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Same argument shape as addPredecessor, but with the removePredecessor Method field and
	    // long.
	    ref.invoke(this, $method_removePredecessor_26, new java.lang.Object[] {$param_DSTask_1}, 7356585080390114740L);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of setAppend(boolean)
    public void setAppend(boolean $param_boolean_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The primitive is boxed through the shared Boolean.TRUE and Boolean.FALSE constants
	    // instead of a new object. For example, setAppend(true) sends {Boolean.TRUE}.
	    ref.invoke(this, $method_setAppend_27, new java.lang.Object[] {$param_boolean_1 ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE}, 3229100209632370131L);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of setAttribute(java.lang.String, java.io.Serializable)
    public void setAttribute(java.lang.String $param_String_1, java.io.Serializable $param_Serializable_2)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Which remote overload runs is fixed by the Method field passed here, not by the runtime
	    // types in the array. A Serializable value of any class goes through the same path.
	    ref.invoke(this, $method_setAttribute_28, new java.lang.Object[] {$param_String_1, $param_Serializable_2}, -1868305656361294420L);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of setAttribute(java.lang.String, java.io.Serializable, java.lang.Class)
    public void setAttribute(java.lang.String $param_String_1, java.io.Serializable $param_Serializable_2, java.lang.Class $param_Class_3)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Three elements in declared order: name, value, then the Class object. Class implements
	    // Serializable, so it is marshalled like the other arguments.
	    ref.invoke(this, $method_setAttribute_29, new java.lang.Object[] {$param_String_1, $param_Serializable_2, $param_Class_3}, -1705197839865830924L);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of setDSGroupRole(com.cymelia.docushare.DSHandle)
    public void setDSGroupRole(com.cymelia.docushare.DSHandle $param_DSHandle_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The handle is the single argument, sent through the setDSGroupRole Method field.
	    ref.invoke(this, $method_setDSGroupRole_30, new java.lang.Object[] {$param_DSHandle_1}, 8455760448167682493L);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of setDSObjectHandle(java.lang.String)
    public void setDSObjectHandle(java.lang.String $param_String_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The object handle is passed as a String, the parameter type resolved for this Method.
	    ref.invoke(this, $method_setDSObjectHandle_31, new java.lang.Object[] {$param_String_1}, 7104982885628944074L);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of setDone()
    public void setDone()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // No arguments and no reply, like abort and forceDone.
	    ref.invoke(this, $method_setDone_32, null, 5780135415828257098L);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of setDuration(long)
    public void setDuration(long $param_long_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The long is boxed with new Long on every call. For example, setDuration(90L) sends
	    // {Long(90)} to match the long.class parameter of the looked-up method.
	    ref.invoke(this, $method_setDuration_33, new java.lang.Object[] {new java.lang.Long($param_long_1)}, -6704128985975431065L);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of setEarliestStartDate(java.util.Date)
    public void setEarliestStartDate(java.util.Date $param_Date_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The Date is placed in the array as given. A null date is not rejected here.
	    ref.invoke(this, $method_setEarliestStartDate_34, new java.lang.Object[] {$param_Date_1}, 6994499590828868465L);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of setLocation(int, int)
    public void setLocation(int $param_int_1, int $param_int_2)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Both coordinates are boxed in parameter order. For example, setLocation(3, 7) sends
	    // {Integer(3), Integer(7)}, matching the int.class, int.class lookup of
	    // $method_setLocation_35.
	    ref.invoke(this, $method_setLocation_35, new java.lang.Object[] {new java.lang.Integer($param_int_1), new java.lang.Integer($param_int_2)}, 1584955867090452863L);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of setLocation(java.awt.Point)
    public void setLocation(java.awt.Point $param_Point_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The Point overload sends one element and uses $method_setLocation_36, not the int pair.
	    ref.invoke(this, $method_setLocation_36, new java.lang.Object[] {$param_Point_1}, -5298477244402239479L);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of setName(java.lang.String)
    public void setName(java.lang.String $param_String_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The name is sent as a single String element.
	    ref.invoke(this, $method_setName_37, new java.lang.Object[] {$param_String_1}, 1344297395548290975L);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of setNotes(java.lang.String)
    public void setNotes(java.lang.String $param_String_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Same single-String shape as setName, but targets setNotes.
	    ref.invoke(this, $method_setNotes_38, new java.lang.Object[] {$param_String_1}, 8571358273891748051L);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of setProgress(float)
    public void setProgress(float $param_float_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The float is boxed with new Float. For example, setProgress(0.5f) sends {Float(0.5)}. No
	    // range check is made on this side.
	    ref.invoke(this, $method_setProgress_39, new java.lang.Object[] {new java.lang.Float($param_float_1)}, -7148391885744113496L);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of setProperty(java.lang.String, java.io.Serializable)
    public void setProperty(java.lang.String $param_String_1, java.io.Serializable $param_Serializable_2)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Key and value are sent in that order to the setProperty method resolved on
	    // RemoteDSSetPropertiesTask.
	    ref.invoke(this, $method_setProperty_40, new java.lang.Object[] {$param_String_1, $param_Serializable_2}, -4901960947764101996L);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of setResource(com.cymelia.docushare.DSHandle)
    public void setResource(com.cymelia.docushare.DSHandle $param_DSHandle_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Single DSHandle argument, paired with the setResource Method field and long.
	    ref.invoke(this, $method_setResource_41, new java.lang.Object[] {$param_DSHandle_1}, 1458478240053798885L);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // implementation of setScopedID(int)
    public void setScopedID(int $param_int_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The int is boxed with new Integer. For example, setScopedID(12) sends {Integer(12)} to
	    // the int.class overload.
	    ref.invoke(this, $method_setScopedID_42, new java.lang.Object[] {new java.lang.Integer($param_int_1)}, -9199472327722417171L);
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.cymelia.docushare.DSException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    // static initializer to set up Method objects
    static {
	// Runs once during class initialization, so every Method field is set before any stub method
	// can run. Each lookup either reuses the cached Class or loads and stores it. getMethod on an
	// interface also finds public methods it inherits, and each name and parameter list must match
	// the interface exactly.
	try { 
	    // An empty Class array selects the no-argument method of that name.
	    $method_abort_0 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort", new java.lang.Class[] {});
	    $method_addPredecessor_1 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("addPredecessor", new java.lang.Class[] {dsTaskClass != null ? dsTaskClass : (dsTaskClass = loadClass("com.cymelia.docushare.workflow.DSTask"))});
	    $method_forceDone_2 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone", new java.lang.Class[] {});
	    $method_forceReady_3 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceReady", new java.lang.Class[] {});
	    $method_getAttribute_4 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getAttribute", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
	    $method_getDSGroupRole_5 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole", new java.lang.Class[] {});
	    $method_getDSTaskID_6 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID", new java.lang.Class[] {});
	    $method_getDuration_7 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration", new java.lang.Class[] {});
	    $method_getEarliestStartDate_8 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate", new java.lang.Class[] {});
	    $method_getEndDate_9 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate", new java.lang.Class[] {});
	    $method_getLocation_10 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation", new java.lang.Class[] {});
	    $method_getName_11 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName", new java.lang.Class[] {});
	    $method_getNotes_12 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes", new java.lang.Class[] {});
	    $method_getParent_13 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent", new java.lang.Class[] {});
	    $method_getPredecessors_14 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors", new java.lang.Class[] {});
	    $method_getProgress_15 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress", new java.lang.Class[] {});
	    $method_getResource_16 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource", new java.lang.Class[] {});
	    $method_getScopedID_17 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID", new java.lang.Class[] {});
	    $method_getStartDate_18 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate", new java.lang.Class[] {});
	    $method_getState_19 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState", new java.lang.Class[] {});
	    $method_getSuccessors_20 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors", new java.lang.Class[] {});
	    $method_getTemplateId_21 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId", new java.lang.Class[] {});
	    $method_getTemplateUID_22 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID", new java.lang.Class[] {});
	    $method_getWorkflow_23 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow", new java.lang.Class[] {});
	    $method_isRoot_24 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot", new java.lang.Class[] {});
	    $method_removeAttribute_25 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
	    $method_removePredecessor_26 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removePredecessor", new java.lang.Class[] {dsTaskClass != null ? dsTaskClass : (dsTaskClass = loadClass("com.cymelia.docushare.workflow.DSTask"))});
	    // boolean.class is the primitive type. Looking the method up with Boolean's class would
	    // not find it.
	    $method_setAppend_27 = (remoteDSSetPropertiesTaskClass != null ? remoteDSSetPropertiesTaskClass : (remoteDSSetPropertiesTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSSetPropertiesTask"))).getMethod("setAppend", new java.lang.Class[] {boolean.class});
	    // The two setAttribute overloads differ only in the trailing Class parameter, so the order
	    // and length of these arrays pick the right one.
	    $method_setAttribute_28 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), serializableClass != null ? serializableClass : (serializableClass = loadClass("java.io.Serializable"))});
	    $method_setAttribute_29 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), serializableClass != null ? serializableClass : (serializableClass = loadClass("java.io.Serializable")), classClass != null ? classClass : (classClass = loadClass("java.lang.Class"))});
	    $method_setDSGroupRole_30 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", new java.lang.Class[] {dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle"))});
	    $method_setDSObjectHandle_31 = (remoteDSSetPropertiesTaskClass != null ? remoteDSSetPropertiesTaskClass : (remoteDSSetPropertiesTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSSetPropertiesTask"))).getMethod("setDSObjectHandle", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
	    $method_setDone_32 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone", new java.lang.Class[] {});
	    $method_setDuration_33 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration", new java.lang.Class[] {long.class});
	    $method_setEarliestStartDate_34 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate", new java.lang.Class[] {dateClass != null ? dateClass : (dateClass = loadClass("java.util.Date"))});
	    // The int.class pair and the Point lookup on the next line resolve the two setLocation
	    // overloads separately.
	    $method_setLocation_35 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new java.lang.Class[] {int.class, int.class});
	    $method_setLocation_36 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new java.lang.Class[] {pointClass != null ? pointClass : (pointClass = loadClass("java.awt.Point"))});
	    $method_setName_37 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
	    $method_setNotes_38 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
	    $method_setProgress_39 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress", new java.lang.Class[] {float.class});
	    // Same parameter types as the two-argument setAttribute but resolved on
	    // RemoteDSSetPropertiesTask, so the two lookups must not be swapped.
	    $method_setProperty_40 = (remoteDSSetPropertiesTaskClass != null ? remoteDSSetPropertiesTaskClass : (remoteDSSetPropertiesTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSSetPropertiesTask"))).getMethod("setProperty", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), serializableClass != null ? serializableClass : (serializableClass = loadClass("java.io.Serializable"))});
	    $method_setResource_41 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", new java.lang.Class[] {dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle"))});
	    $method_setScopedID_42 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setScopedID", new java.lang.Class[] {int.class});
	} catch (java.lang.NoSuchMethodException ex) {
	    // An interface method that has been renamed or whose parameter types changed surfaces here
	    // as NoSuchMethodError. As an Error, it leaves the initializer unwrapped, the class stays
	    // uninitialized, and later uses get NoClassDefFoundError.
	    throw new java.lang.NoSuchMethodError("stub class initialization failed");
	}
    }
}
