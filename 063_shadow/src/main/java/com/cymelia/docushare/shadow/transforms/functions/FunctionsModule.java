/*
 * Guice module that exposes the transform extension functions. Its configure method wraps this
 * module's binder in an ExtensionFunctionBinder and calls def once for each of 36 function
 * classes. All of those classes are named without imports and therefore come from this package,
 * and each appears exactly once.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.AbstractModule;
import com.cymelia.docushare.pipeline.functions.saxon.ExtensionFunctionBinder;
import com.cymelia.docushare.shadow.Module;

public class FunctionsModule extends AbstractModule implements Module {

    @Override
    public void configure() {
        // binder() may only be used while Guice runs configure, so the wrapper is built here
        // rather than in a field or constructor.
        ExtensionFunctionBinder m = new ExtensionFunctionBinder(binder());
        m.def(AncestorClassHierarchy.class);
        m.def(AppendUsersTimeZone.class);
        m.def(BeginningOfWeek.class);
        m.def(BeginningOfWeekLocalTime.class);
        m.def(ChangeToUsersTimeZone.class);
        m.def(ContainsAll.class);
        m.def(DateFormatString.class);
        m.def(DateFormatMedium.class);
        m.def(DateFormatLong.class);
        m.def(DateFormatShort.class);
        m.def(DateFormatFull.class);
        m.def(DateTimeFormatFull.class);
        m.def(DateTimeFormatShort.class);
        m.def(EventScopeClassHierarchy.class);
        m.def(LocalDateTimeNow.class);
        m.def(DateTimeToUTC.class);
        m.def(ShowExceptionDetail.class);
        m.def(FullHandle.class);
        m.def(TimeFormatShort.class);
        m.def(TimeFormatShort2.class);
        m.def(TimeFormatMarker.class);
        m.def(TimeZoneFormatLong.class);
        m.def(TimeZoneFormatShort.class);
        m.def(GetQueryModulePath.class);
        m.def(GuessMimeType.class);
        m.def(LastIndexOf.class);
        m.def(ProtocolToCommandBase.class);
        m.def(RemoveClassFromHandle.class);
        m.def(GetServerZoneId.class);
        m.def(GetZoneIdLabel.class);
        m.def(EmptyIntersection.class);
        m.def(PeriodToString.class);
        m.def(RemoveNamespaces.class);
        m.def(GetUserAgentHeader.class);
        m.def(UsersTimeZoneAsDuration.class);
        m.def(CapabilitySetMatch.class);
    }
}
