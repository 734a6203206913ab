/*
 * Provides the client-side RMI proxy for the Corpus interface, named by the Impl_Stub convention
 * RMI uses to find a stub for an exported CorpusImpl. Each method packs its arguments into an
 * Object array, boxing ints as Integer. It then calls RemoteRef.invoke with a reflected Method and
 * a per-method long, and casts the returned Object back. The Method objects are looked up once in
 * the static initializer against the Corpus interface, so every stub instance shares them.
 * Exceptions thrown by the server-side CorpusImpl, such as the service-not-running error, come
 * back out of invoke to the caller.
 */
package com.cymelia.docushare.impl.util.corpus.impl;

import com.cymelia.docushare.impl.util.corpus.Corpus;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * <p>
 * RMI client stub for CorpusImpl.
 * 
 */

public final class CorpusImpl_Stub
extends RemoteStub
implements Corpus, Remote {
    /**
     * The stub is serialized when it is passed to the registry and to clients, so client and
     * server copies of this class must agree on this value.
     */
    private static final long serialVersionUID = 2L;
    
    /**
     * The numeric suffix only orders these fields. Each holds the matching Corpus interface method
     * and is passed to invoke to name the call.
     */
    private static java.lang.reflect.Method $method_getFileContent_0;
    
    private static java.lang.reflect.Method $method_getFilename_1;
    
    private static java.lang.reflect.Method $method_getID_2;
    
    private static java.lang.reflect.Method $method_getSentence_3;
    
    private static java.lang.reflect.Method $method_getTextBlock_4;
    
    private static java.lang.reflect.Method $method_getTitle_5;
    
    private static java.lang.reflect.Method $method_getUsername_6;
    
    private static java.lang.reflect.Method $method_getWord_7;
    
    private static java.lang.reflect.Method $method_getWords_8;
    
    /**
     * These cache the Class objects. Each ternary below loads the class on first use and reuses it
     * afterwards.
     */
    static java.lang.Class corpusClass;
    
    static java.lang.Class stringClass;
    
    static {
        try {
            // The parameter types must match the interface signature exactly, which is why
            // Integer.TYPE is used for the primitive int parameter.
            $method_getFileContent_0 = ((corpusClass != null) ? corpusClass
                : (corpusClass = loadClass(
                    "com.cymelia.docushare.impl.util.corpus.Corpus"))).getMethod(
                "getFileContent",
                new Class[] {
                    ((stringClass != null) ? stringClass
                        : (stringClass = loadClass("java.lang.String"))),
                    ((stringClass != null) ? stringClass
                        : (stringClass = loadClass("java.lang.String"))),
                    Integer.TYPE });
            $method_getFilename_1 = ((corpusClass != null) ? corpusClass
                : (corpusClass = loadClass(
                    "com.cymelia.docushare.impl.util.corpus.Corpus"))).getMethod(
                "getFilename",
                new Class[] {
                    ((stringClass != null) ? stringClass
                        : (stringClass = loadClass("java.lang.String"))),
                    ((stringClass != null) ? stringClass
                        : (stringClass = loadClass("java.lang.String"))) });
            // An empty Class array looks up the no-argument overload.
            $method_getID_2 = ((corpusClass != null) ? corpusClass
                : (corpusClass = loadClass(
                    "com.cymelia.docushare.impl.util.corpus.Corpus"))).getMethod(
                "getID", new Class[0]);
            $method_getSentence_3 = ((corpusClass != null) ? corpusClass
                : (corpusClass = loadClass(
                    "com.cymelia.docushare.impl.util.corpus.Corpus"))).getMethod(
                "getSentence",
                new Class[] {
                    ((stringClass != null) ? stringClass
                        : (stringClass = loadClass("java.lang.String"))),
                    Integer.TYPE });
            $method_getTextBlock_4 = ((corpusClass != null) ? corpusClass
                : (corpusClass = loadClass(
                    "com.cymelia.docushare.impl.util.corpus.Corpus"))).getMethod(
                "getTextBlock",
                new Class[] {
                    ((stringClass != null) ? stringClass
                        : (stringClass = loadClass("java.lang.String"))),
                    Integer.TYPE });
            $method_getTitle_5 = ((corpusClass != null) ? corpusClass
                : (corpusClass = loadClass(
                    "com.cymelia.docushare.impl.util.corpus.Corpus"))).getMethod(
                "getTitle",
                new Class[] {
                    ((stringClass != null) ? stringClass
                        : (stringClass = loadClass("java.lang.String"))),
                    Integer.TYPE });
            $method_getUsername_6 = ((corpusClass != null) ? corpusClass
                : (corpusClass = loadClass(
                    "com.cymelia.docushare.impl.util.corpus.Corpus"))).getMethod(
                "getUsername", new Class[0]);
            $method_getWord_7 = ((corpusClass != null) ? corpusClass
                : (corpusClass = loadClass(
                    "com.cymelia.docushare.impl.util.corpus.Corpus"))).getMethod(
                "getWord",
                new Class[] {
                    ((stringClass != null) ? stringClass
                        : (stringClass = loadClass("java.lang.String"))) });
            $method_getWords_8 = ((corpusClass != null) ? corpusClass
                : (corpusClass = loadClass(
                    "com.cymelia.docushare.impl.util.corpus.Corpus"))).getMethod(
                "getWords",
                new Class[] {
                    ((stringClass != null) ? stringClass
                        : (stringClass = loadClass("java.lang.String"))),
                    Integer.TYPE });
        } catch (NoSuchMethodException e) {
            // A signature mismatch with the Corpus interface fails class initialization, so the
            // stub cannot be used at all.
            throw new NoSuchMethodError(
                "stub class initialization failed");
        }
    }
    
    /**
     * RemoteStub keeps this reference in the inherited ref field, and every method below calls
     * through it.
     */
    public CorpusImpl_Stub(RemoteRef ref) {
        super(ref);
    }
    
    /**
     * This turns the checked ClassNotFoundException into an Error, so it can be called inside the
     * static initializer's expressions.
     */
    static java.lang.Class loadClass(String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    public byte[] getFileContent(String $param_String_1, String $param_String_2,
                                 int $param_int_3)
        throws Exception, RemoteException {
        // invoke takes Object arguments, so the int is boxed. The long literal is the operation
        // hash argument invoke takes to select the method on the server side, and each method
        // passes its own.
        return (byte[]) ref.invoke(this, $method_getFileContent_0, new Object[] {
                $param_String_1, $param_String_2,
                new Integer($param_int_3) }, 3623057429001455925L);
    }
    
    public String getFilename(String $param_String_1, String $param_String_2)
        throws Exception, RemoteException {
        return (String) ref.invoke(this, $method_getFilename_1, new Object[] {
                $param_String_1, $param_String_2 }, -3738515150095235157L);
    }
    
    public String getID()
        throws Exception, RemoteException {
        // No-argument calls pass null instead of an argument array.
        return (String) ref.invoke(this, $method_getID_2, null,
                                   -3973066801809333383L);
    }
    
    public String getSentence(String $param_String_1, int $param_int_2)
        throws Exception, RemoteException {
        return (String) ref.invoke(this, $method_getSentence_3,
                                   new Object[] { $param_String_1,
                                           new Integer($param_int_2) }, -5410330142090870011L);
    }
    
    public String getTextBlock(String $param_String_1, int $param_int_2)
        throws Exception, RemoteException {
        return (String) ref.invoke(this, $method_getTextBlock_4,
                                   new Object[] { $param_String_1,
                                           new Integer($param_int_2) }, -7840274152824969651L);
    }
    
    public String getTitle(String $param_String_1, int $param_int_2)
        throws Exception, RemoteException {
        return (String) ref.invoke(this, $method_getTitle_5, new Object[] {
                $param_String_1, new Integer($param_int_2) },
                                   1219863319079876088L);
    }
    
    public String[] getUsername()
        throws Exception, RemoteException {
        // The server fills this array with a last name at index 0 and a first name at index 1.
        return (String[]) ref.invoke(this, $method_getUsername_6, null,
                                     2548267710879275894L);
    }
    
    public String getWord(String $param_String_1)
        throws Exception, RemoteException {
        return (String) ref.invoke(this, $method_getWord_7, new Object[] {
                $param_String_1 }, -1242610890486903385L);
    }
    
    public String[] getWords(String $param_String_1, int $param_int_2)
        throws Exception, RemoteException {
        // The returned Object is cast to String[], matching the interface's return type.
        return (String[]) ref.invoke(this, $method_getWords_8,
                                     new Object[] { $param_String_1,
                                             new Integer($param_int_2) }, -769882967126372292L);
    }
    
}
