/*
 * Lists log severities in rising order, each with a fixed integer, and parses a name into a
 * severity.
 */
package com.renvaro.services.logging;

import com.renvaro.common.Guard;

public enum LogSeverity {
	/**
	 * value() returns these integers, from 0 for Trace to 5 for Fatal, so the ordering holds
	 * whether code compares the value or the ordinal.
	 */
	Trace(0),
	Information(1),
	StartUp(2),
	Warning(3),
	Error(4),
	Fatal(5);

	private int _value;

	public int value() {
		return _value;
	}

	private LogSeverity(int value) {
		_value = value;
	}

	/**
	 * Matches names without regard to case, so "warning" gives Warning and "startup" gives
	 * StartUp. Text that matches no constant throws IllegalArgumentException, which includes the
	 * value in its message.
	 */
	public static LogSeverity valueOfIgnoreCase(String value) {
		Guard.argumentNotNullOrEmpty(value, "value");
		if (value.equalsIgnoreCase(LogSeverity.Trace.name())) {
			return LogSeverity.Trace;
		} else if (value.equalsIgnoreCase(LogSeverity.Information.name())) {
			return LogSeverity.Information;
		} else if (value.equalsIgnoreCase(LogSeverity.StartUp.name())) {
			return LogSeverity.StartUp;
		} else if (value.equalsIgnoreCase(LogSeverity.Warning.name())) {
			return LogSeverity.Warning;
		} else if (value.equalsIgnoreCase(LogSeverity.Error.name())) {
			return LogSeverity.Error;
		} else if (value.equalsIgnoreCase(LogSeverity.Fatal.name())) {
			return LogSeverity.Fatal;
		} else {
			throw new IllegalArgumentException("The value '" + value + "' is not a valid LogSeverity enumeration value.");
		}
	}
}
