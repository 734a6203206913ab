/*
 * Acts as the client-side proxy for the DSURLInfo interface: each method forwards its call over
 * RMI through the RemoteRef given to the constructor and returns the server's result. A static
 * block looks up one reflective Method per interface method, once, when the class loads. Each
 * forwarding method passes its Method, an argument array and a fixed hash that identifies the
 * operation to the server. Results come back as Object and are cast or unboxed to the declared
 * return type. Exceptions are sorted so that declared ones pass through unchanged and other
 * checked ones are wrapped.
 */
package jp.co.beltelio.docushare.amber;

public final class DSURLInfoImpl_Stub
    extends java.rmi.server.RemoteStub
    implements com.cymelia.docushare.impl.util.DSURLInfo
{
    /**
     * Fixed serialization version, so stub instances sent to clients must be read by a class with
     * the same value.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Each field caches the Method for one remote operation; all are set in the static block and
     * shared by every stub instance, and the numeric suffix keeps the two getURLInfo overloads
     * apart.
     */
    private static java.lang.reflect.Method $method_getAddUserURL_0;
    private static java.lang.reflect.Method $method_getCommandBase_1;
    private static java.lang.reflect.Method $method_getDateFormatLocale_2;
    private static java.lang.reflect.Method $method_getEncoding_3;
    private static java.lang.reflect.Method $method_getHomePage_4;
    private static java.lang.reflect.Method $method_getPort_5;
    private static java.lang.reflect.Method $method_getPrefix_6;
    private static java.lang.reflect.Method $method_getProtocol_7;
    private static java.lang.reflect.Method $method_getServerName_8;
    private static java.lang.reflect.Method $method_getServletPath_9;
    private static java.lang.reflect.Method $method_getURLInfo_10;
    private static java.lang.reflect.Method $method_getURLInfo_11;
    private static java.lang.reflect.Method $method_getURL_12;
    private static java.lang.reflect.Method $method_is_viewable_13;
    private static java.lang.reflect.Method $method_ping_14;
    /**
     * Class objects are loaded the first time the static block needs them and reused for later
     * lookups, so each name goes through loadClass at most once.
     */
    static java.lang.Class dsURLInfoClass;
    static java.lang.Class stringClass;
    static java.lang.Class dsHandleClass;
    static java.lang.Class mapClass;
    
    static {
	// Each lookup names the interface method and its parameter types; the two getURLInfo entries
	// differ only by the Map parameter.
	try {
	    $method_getAddUserURL_0 = (dsURLInfoClass != null ? dsURLInfoClass : (dsURLInfoClass = loadClass("com.cymelia.docushare.impl.util.DSURLInfo"))).getMethod("getAddUserURL");
	    $method_getCommandBase_1 = (dsURLInfoClass != null ? dsURLInfoClass : (dsURLInfoClass = loadClass("com.cymelia.docushare.impl.util.DSURLInfo"))).getMethod("getCommandBase");
	    $method_getDateFormatLocale_2 = (dsURLInfoClass != null ? dsURLInfoClass : (dsURLInfoClass = loadClass("com.cymelia.docushare.impl.util.DSURLInfo"))).getMethod("getDateFormatLocale", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	    // The int parameter is matched with Integer.TYPE, the primitive class, not with Integer.
	    $method_getEncoding_3 = (dsURLInfoClass != null ? dsURLInfoClass : (dsURLInfoClass = loadClass("com.cymelia.docushare.impl.util.DSURLInfo"))).getMethod("getEncoding", new java.lang.Class[] {Integer.TYPE});
	    $method_getHomePage_4 = (dsURLInfoClass != null ? dsURLInfoClass : (dsURLInfoClass = loadClass("com.cymelia.docushare.impl.util.DSURLInfo"))).getMethod("getHomePage");
	    $method_getPort_5 = (dsURLInfoClass != null ? dsURLInfoClass : (dsURLInfoClass = loadClass("com.cymelia.docushare.impl.util.DSURLInfo"))).getMethod("getPort");
	    $method_getPrefix_6 = (dsURLInfoClass != null ? dsURLInfoClass : (dsURLInfoClass = loadClass("com.cymelia.docushare.impl.util.DSURLInfo"))).getMethod("getPrefix");
	    $method_getProtocol_7 = (dsURLInfoClass != null ? dsURLInfoClass : (dsURLInfoClass = loadClass("com.cymelia.docushare.impl.util.DSURLInfo"))).getMethod("getProtocol");
	    $method_getServerName_8 = (dsURLInfoClass != null ? dsURLInfoClass : (dsURLInfoClass = loadClass("com.cymelia.docushare.impl.util.DSURLInfo"))).getMethod("getServerName");
	    $method_getServletPath_9 = (dsURLInfoClass != null ? dsURLInfoClass : (dsURLInfoClass = loadClass("com.cymelia.docushare.impl.util.DSURLInfo"))).getMethod("getServletPath");
	    $method_getURLInfo_10 = (dsURLInfoClass != null ? dsURLInfoClass : (dsURLInfoClass = loadClass("com.cymelia.docushare.impl.util.DSURLInfo"))).getMethod("getURLInfo", new java.lang.Class[] {(dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle")))});
	    $method_getURLInfo_11 = (dsURLInfoClass != null ? dsURLInfoClass : (dsURLInfoClass = loadClass("com.cymelia.docushare.impl.util.DSURLInfo"))).getMethod("getURLInfo", new java.lang.Class[] {(dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle"))), (mapClass != null ? mapClass : (mapClass = loadClass("java.util.Map")))});
	    $method_getURL_12 = (dsURLInfoClass != null ? dsURLInfoClass : (dsURLInfoClass = loadClass("com.cymelia.docushare.impl.util.DSURLInfo"))).getMethod("getURL", new java.lang.Class[] {(dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle")))});
	    $method_is_viewable_13 = (dsURLInfoClass != null ? dsURLInfoClass : (dsURLInfoClass = loadClass("com.cymelia.docushare.impl.util.DSURLInfo"))).getMethod("is_viewable", new java.lang.Class[] {(dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle")))});
	    $method_ping_14 = (dsURLInfoClass != null ? dsURLInfoClass : (dsURLInfoClass = loadClass("com.cymelia.docushare.impl.util.DSURLInfo"))).getMethod("ping");
	} catch (java.lang.NoSuchMethodException e) {
	    // A missing interface method becomes an Error, which fails class initialization, so the
	    // stub cannot be used at all.
	    throw new java.lang.NoSuchMethodError(
		"stub class initialization failed");
	}
    }
    
    //constructors
    public DSURLInfoImpl_Stub(java.rmi.server.RemoteRef ref) {
	// The reference carries the remote endpoint, and every invoke below goes through it.
	super(ref);
    }
    
    //implementation of getAddUserURL()
    public String getAddUserURL()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // Methods without parameters pass a null argument array; the long is the operation hash
	    // the server matches to choose which method to run.
	    Object $result = ref.invoke(this, $method_getAddUserURL_0, 
					null, 932480625245371590L);
	    // The result is cast to the declared type; a mismatched type from the server raises
	    // ClassCastException, which the RuntimeException clause rethrows.
	    return ((String) $result);
	} catch (java.lang.RuntimeException e) {
	    // Runtime and remote exceptions pass through as thrown.
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    // The interface method declares DSException, so it is rethrown unchanged.
	    throw e;
	} catch (java.lang.Exception e) {
	    // Any other checked exception is not declared here, so it is wrapped in
	    // UnexpectedException, a RemoteException subclass that callers already have to handle.
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    
    //implementation of getCommandBase()
    public String getCommandBase()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getCommandBase_1, 
					null, -4867550863430878600L);
	    return ((String) $result);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    
    //implementation of getDateFormatLocale(String)
    public String getDateFormatLocale(String $param_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    // The string argument is marshalled to the server, and the server's result comes back by
	    // value.
	    Object $result = ref.invoke(this,
					$method_getDateFormatLocale_2,
					new java.lang.Object[] {
					    $param_String_1 },
					-3371966269467709199L);
	    return ((String) $result);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    // This method does not declare DSException, so a DSException from the server reaches the
	    // last clause and is wrapped.
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    
    //implementation of getEncoding(int)
    public String getEncoding(int $param_int_1)
	throws java.rmi.RemoteException
    {
	try {
	    // The int is boxed as Integer because invoke takes an Object array.
	    Object $result = ref.invoke(this, $method_getEncoding_3,
					new java.lang.Object[] {
					    new java.lang.Integer(
						$param_int_1) },
					8513115233625707237L);
	    return ((String) $result);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    
    //implementation of getHomePage()
    public String getHomePage()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getHomePage_4, 
					null, -629309778631648831L);
	    return ((String) $result);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    
    //implementation of getPort()
    public int getPort()
	throws java.rmi.RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getPort_5,
					null, -3104689063901708417L);
	    // The server's int arrives boxed as Integer and is unboxed here.
	    return ((java.lang.Integer) $result).intValue();
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    
    //implementation of getPrefix()
    public String getPrefix()
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getPrefix_6, 
					null, 7717056340528359922L);
	    return ((String) $result);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    
    //implementation of getProtocol()
    public String getProtocol()
	throws java.rmi.RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getProtocol_7,
					null, -7027373818534389823L);
	    return ((String) $result);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    
    //implementation of getServerName()
    public String getServerName()
	throws java.rmi.RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getServerName_8,
					null, -8860807504110107708L);
	    return ((String) $result);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    
    //implementation of getServletPath()
    public String getServletPath()
	throws java.rmi.RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getServletPath_9,
					null, -8002141800242549953L);
	    return ((String) $result);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    
    //implementation of getURL(DSHandle)
    public String getURL(com.cymelia.docushare.DSHandle $param_DSHandle_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getURL_12,
					new java.lang.Object[] {
					    $param_DSHandle_1 },
					5217622810735868137L);
	    return ((String) $result);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    
    //implementation of getURLInfo(DSHandle)
    public java.lang.String[] getURLInfo(
						com.cymelia.docushare.DSHandle $param_DSHandle_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getURLInfo_10,
					new java.lang.Object[] {
					    $param_DSHandle_1 },
					-4801281689468040892L);
	    // The array is rebuilt on this side by deserialization, so changing it does not affect the
	    // server.
	    return ((java.lang.String[]) $result);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    
    //implementation of getURLInfo(DSHandle, Map)
    public java.lang.String[] getURLInfo(
						com.cymelia.docushare.DSHandle $param_DSHandle_1,
						java.util.Map $param_Map_2)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    // The handle and the map are both marshalled, so under RMI rules the map and its contents
	    // must be serializable for the call to succeed.
	    Object $result = ref.invoke(this, $method_getURLInfo_11,
					new java.lang.Object[] {
					    $param_DSHandle_1,
					    $param_Map_2 },
					-1978843194356927148L);
	    return ((java.lang.String[]) $result);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    
    //implementation of is_viewable(DSHandle)
    public boolean is_viewable(com.cymelia.docushare.DSHandle $param_DSHandle_1)
	throws com.cymelia.docushare.DSException, java.rmi.RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_is_viewable_13,
					new java.lang.Object[] {
					    $param_DSHandle_1 },
					1347220726889993016L);
	    // The boolean arrives boxed as Boolean and is unboxed here.
	    return ((java.lang.Boolean) $result).booleanValue();
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.cymelia.docushare.DSException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    
    //implementation of ping()
    public void ping()
	throws java.rmi.RemoteException
    {
	try {
	    // No result is read; returning normally is the only sign that the server answered.
	    ref.invoke(this, $method_ping_14, null, 5866401369815527589L);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    
    //stub class initialization
    
    static java.lang.Class loadClass(java.lang.String className) {
	try {
	    // Used by the static block; a missing class becomes NoClassDefFoundError carrying the
	    // original message, which fails class initialization.
	    return (java.lang.Class.forName(className));
	} catch (java.lang.ClassNotFoundException e) {
	    throw new java.lang.NoClassDefFoundError(e.getMessage());
	}
    }
}
