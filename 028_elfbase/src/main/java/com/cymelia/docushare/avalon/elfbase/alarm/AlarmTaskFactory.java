/*
 * Guice assisted-inject factory building an AlarmTask from an alarm name and token.
 */
package com.cymelia.docushare.avalon.elfbase.alarm;

import com.google.inject.assistedinject.Assisted;

public interface AlarmTaskFactory {

    public AlarmTask create(@Assisted("name") String alarmName, @Assisted("token") String token);
}
