/*
 * Guice base module whose helpers add a class to a named set binding keyed by that class's
 * BaseRoute value. Each helper first rejects abstract classes and interfaces, then reads the
 * annotation, then adds the class through a Multibinder. As a result, the resources and route
 * managers for one base route collect in the same named sets for later injection.
 */
package com.cymelia.docushare.shadow.application;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.error.WebSystemException;

import java.lang.reflect.Modifier;

import org.restlet.resource.ServerResource;

/**
 * Base Guice module binding resources and route managers
 * under the name of their @BaseRoute annotation.
 */
public abstract class AbstractShadowModule extends AbstractModule implements Module {
   
    
    protected void bindResource(Class<? extends ServerResource> klass) {
        assertConcrete(klass, "bindResource");
        String baseRouteName = getBaseRoute(klass);
        Multibinder<Class<? extends ServerResource>> s =
                Multibinder.newSetBinder(binder(),
                        new TypeLiteral<Class<? extends ServerResource>>() { },
                        Names.named(baseRouteName));
        s.addBinding().toInstance(klass);
    }
    
    /**
     * Binds the class so that Guice constructs it into the ChildRouteManager set for its base
     * route; repeated calls with the same name extend that one set.
     */
    protected void bindChildRouteManager(Class<? extends ChildRouteManager> klass) {
        assertConcrete(klass, "bindChildRouteManager");
        String baseRouteName = getBaseRoute(klass);
        Multibinder<ChildRouteManager> s =  Multibinder.newSetBinder(binder(), ChildRouteManager.class, Names.named(baseRouteName));
        s.addBinding().to(klass);
    }
 
    /**
     * Same as the child variant, but the class goes into the ApplicationRouteManager set named by
     * its base route.
     */
    protected void bindApplicationRouteManager(Class<? extends ApplicationRouteManager> klass) {
        assertConcrete(klass, "bindApplicationRouteManager");
        String baseRouteName = getBaseRoute(klass);
        Multibinder<ApplicationRouteManager> s =  Multibinder.newSetBinder(binder(), ApplicationRouteManager.class, Names.named(baseRouteName));
        s.addBinding().to(klass);
    }
    
    

    private String getBaseRoute(Class<?> klass) {
        BaseRoute baseRoute = klass.getAnnotation(BaseRoute.class);
        if (baseRoute == null) {
            throw new WebSystemException(String.format("Resource class %s needs annotation %s", klass, BaseRoute.class));
        }
        return baseRoute.value();
    }
    
    /**
     * Both checks run before the base route is read, so an unusable class fails with
     * IllegalArgumentException rather than with the missing-annotation WebSystemException.
     */
    private void assertConcrete(Class<?> klass, String who) throws IllegalArgumentException {
        if ((klass.getModifiers() & Modifier.ABSTRACT) != 0) {
            throw new IllegalArgumentException(String.format("%s called on abstract class %s", who, klass));
        }
        if ((klass.getModifiers() & Modifier.INTERFACE) != 0) {
            throw new IllegalArgumentException(String.format("%s called on interface %s", who, klass));
        }
    }
}
