package com.cymelia.docushare.avalon.debug.guice.shadow;

import com.google.inject.Inject;
import com.google.inject.Key;

import java.lang.annotation.Annotation;
import java.lang.reflect.Member;

/**
 * Gives short, readable names for the parts of a Guice binding: its key's type, its key's
 * annotation and the source that declared it.
 */
public class ShortNameFactory {

    @Inject
    public ShortNameFactory() {
    }

    /**
     * The type of the key, e.g. "java.util.Set<java.lang.String>".
     */
    public String getClassName(Key<?> key) {
        return key.getTypeLiteral().toString();
    }

    /**
     * The annotation of the key as "@Name(value)" or "@Name", or the empty string when the key
     * has no annotation.
     */
    public String getAnnotationName(Key<?> key) {
        Annotation annotation = key.getAnnotation();
        if (annotation != null) {
            // Annotation.toString gives "@full.type.Name(args)"; the caller strips the packages.
            return annotation.toString();
        }
        // A key bound to an annotation type has no annotation instance, only the type, so this
        // form never shows arguments.
        Class<? extends Annotation> annotationType = key.getAnnotationType();
        if (annotationType != null) {
            return "@" + annotationType.getName();
        }
        // An unannotated key gives the empty string, never null.
        return "";
    }

    /**
     * Short name of a binding source: the class for a Class, "Class.method(File:line)" for a stack
     * trace element, "Class.member" for a field, method or constructor; null for any other
     * source.
     */
    public String getSourceName(Object source) {
        if (source instanceof Class<?>) {
            return ((Class<?>) source).getName();
        }
        if (source instanceof StackTraceElement) {
            StackTraceElement e = (StackTraceElement) source;
            // The location is dropped when the file name is unknown, e.g. "a.B.configure" instead
            // of "a.B.configure(B.java:42)".
            return e.getClassName() + "." + e.getMethodName()
                    + (e.getFileName() == null ? "" : "(" + e.getFileName() + ":" + e.getLineNumber() + ")");
        }
        if (source instanceof Member) {
            Member m = (Member) source;
            return m.getDeclaringClass().getName() + "." + m.getName();
        }
        return null;
    }
}
