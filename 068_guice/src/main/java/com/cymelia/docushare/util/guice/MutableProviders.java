package com.cymelia.docushare.util.guice;

import com.google.inject.TypeLiteral;
import com.google.inject.util.Types;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Utility factory methods to easily get a {@link TypeLiteral} instance for the various
 * forms of {@link MutableProvider}.
 *
 * @see TypeLiteral
 * @see MutableProvider
 */
public abstract class MutableProviders {
    /**
     * Being private, the constructor also keeps this abstract class from being subclassed.
     */
    private MutableProviders() {
        // Only static factory methods; don't allow instantiation
    }
    
    /**
     * @param type is the type of the instance wrapped by {@link MutableProvider}
     * @return a {@link TypeLiteral} for a {@link MutableProvider}
     * @param <T> is the type of the instance wrapped by {@link MutableProvider}
     * @see MutableProvider#get
     */
    @SuppressWarnings("unchecked")
    public static <T extends List<?>> TypeLiteral<MutableProvider<T>> of(final TypeLiteral<T> type) {
        // The unchecked cast is sound because the literal is built with the raw MutableProvider
        // class as owner and the given type as its only argument. For List<String>, the result is
        // TypeLiteral<MutableProvider<List<String>>>.
        final TypeLiteral<MutableProvider<T>> result = (TypeLiteral<MutableProvider<T>>) TypeLiteral.get(
            Types.newParameterizedType(MutableProvider.class, new Type[]{type.getType()})
        );
        return result;
    }

    /**
     * @param type is the type of the instance wrapped by {@link MutableProvider}
     * @return a {@link TypeLiteral} for a {@link MutableProvider}
     * @param <T> is the type of the instance wrapped by {@link MutableProvider}
     * @see MutableProvider#get
     */
    @SuppressWarnings("unchecked")
    public static <T extends List<?>> TypeLiteral<MutableProvider<? extends T>> subtypeOf(final TypeLiteral<T> type) {
        // Wraps the argument in a "? extends" wildcard, so the key is MutableProvider<? extends
        // T>. Guice treats that as a different key from MutableProvider<T>, so a binding made with
        // of() will not satisfy an injection point declared with subtypeOf(), or the other way
        // round.
        final TypeLiteral<MutableProvider<? extends T>> result = (TypeLiteral<MutableProvider<? extends T>>) TypeLiteral.get(
            Types.newParameterizedType(MutableProvider.class, new Type[]{Types.subtypeOf(type.getType())})
        );
        return result;
    }
    
    /**
     * @param type is the type of the instance wrapped by {@link MutableProvider}
     * @return a {@link TypeLiteral} for a {@link MutableProvider}
     * @param <T> is the type of the instance wrapped by {@link MutableProvider}
     * @see MutableProvider#get
     */
    @SuppressWarnings("unchecked")
    public static <T> TypeLiteral<MutableProvider<T>> of(final Class<T> type) {
        // A raw Class is passed straight through as the type argument. Passing a generic class
        // such as List.class therefore yields a key with the erased List, which will not match one
        // built from a TypeLiteral<List<String>>.
        final TypeLiteral<MutableProvider<T>> result = (TypeLiteral<MutableProvider<T>>) TypeLiteral.get(
            Types.newParameterizedType(MutableProvider.class, new Type[]{type})
        );
        return result;
    }

    /**
     * @param type is the type of the instance wrapped by {@link MutableProvider}
     * @return a {@link TypeLiteral} for a {@link MutableProvider}
     * @param <T> is the type of the instance wrapped by {@link MutableProvider}
     * @see MutableProvider#get
     */
    @SuppressWarnings("unchecked")
    public static <T> TypeLiteral<MutableProvider<? extends T>> subtypeOf(final Class<T> type) {
        final TypeLiteral<MutableProvider<? extends T>> result = (TypeLiteral<MutableProvider<? extends T>>) TypeLiteral.get(
            Types.newParameterizedType(MutableProvider.class, new Type[]{Types.subtypeOf(type)})
        );
        return result;
    }

}
