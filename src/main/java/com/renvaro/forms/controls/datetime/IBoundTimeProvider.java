/*
 * Starting time, optional min and max times, and the date provider deciding when they apply.
 */
package com.renvaro.forms.controls.datetime;

public interface IBoundTimeProvider
{
    HourAndMinuteTime getInitialTime();
    HourAndMinuteTime getMaxTime();
    HourAndMinuteTime getMinTime();

    IBoundDateProvider getLinkedDateProvider();
}
