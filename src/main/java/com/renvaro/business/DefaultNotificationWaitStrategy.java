/*
 * Adapts a wait time between a lower and an upper bound by halving the gap between them, much like
 * a binary search. Callers report each outcome through waitTimeOk or waitTimeTooLong. A success
 * moves the lower bound up to the current value, and a failure moves the upper bound down to it.
 * The wait then steps by half of the remaining gap, and the counters for the current value reset
 * on each real step.
 */
package com.renvaro.business;

import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

public class DefaultNotificationWaitStrategy implements ILongRunningRequestStrategy {

    private int _totalAttempts;
    private int _successesAtCurrentValue;
    private int _failuresAtCurrentValue;
    private int _waitTime;
    private int _minWaitTime;
    private int _maxWaitTime;
    private final static int _minDelta = 10;

    /**
     * Evidence needed before a change: 1 attempt during the first five overall, 3 up to ten, then
     * 5, so early calls move fast and later ones settle.
     */
    private int getMinAttemptsBeforeChange() {
        return _totalAttempts <= 5 ? 1 : _totalAttempts <= 10 ? 3 : 5;
    }

    private int getAttemptsAtCurrentValue() {
        return _successesAtCurrentValue + _failuresAtCurrentValue;
    }

    private double getSuccessRate() {
        // Only called after a counter was just incremented, so the divisor is at least 1.
        return (double) _successesAtCurrentValue / getAttemptsAtCurrentValue();
    }

    private double getFailureRate() {
        return 1 - getSuccessRate();
    }

    private double getChangeThreshold() {
        return 0.7;
    }

    private int getDelta() {
        int deltaRange = (_maxWaitTime - _minWaitTime) / 2;

        // Half the gap, or 0 once the gap is 21 or less. With initial 100 and max 500, the first
        // success gives a delta of 200, so the wait becomes 300. A failure then makes max 300 and
        // gives 100, so the wait becomes 200.
        return deltaRange <= _minDelta ? 0 : deltaRange;
    }

    public int getMaxWaitTime() {
        return _maxWaitTime;
    }

    public int getMinWaitTime() {
        return _minWaitTime;
    }

    public int getWaitTime() {
        return _waitTime;
    }

    public DefaultNotificationWaitStrategy(int initialWaitTime, int maxWaitTime) {
        EventLog.addLogEntry(LogSeverity.Trace, "Wait time initialised to " + initialWaitTime);

        _waitTime = initialWaitTime;
        _minWaitTime = initialWaitTime;
        _maxWaitTime = maxWaitTime;
    }

    public void waitTimeOk() {

        _totalAttempts++;
        _successesAtCurrentValue++;

        if ((getAttemptsAtCurrentValue() >= getMinAttemptsBeforeChange()) && getSuccessRate() > getChangeThreshold()) {
            increaseWaitTime();
        }
    }

    private void increaseWaitTime() {
        _minWaitTime = _waitTime;

        int delta = getDelta();

        _waitTime += delta;

        if (delta > 0) {
            _successesAtCurrentValue = 0;
            _failuresAtCurrentValue = 0;
            EventLog.addLogEntry(LogSeverity.Trace, "Increasing wait time to " + _waitTime);
        } else {
            EventLog.addLogEntry(LogSeverity.Trace, "Maintaining wait time at " + _waitTime);
        }
    }

    public void waitTimeTooLong() {
        _totalAttempts++;
        _failuresAtCurrentValue++;

        // A failure on the first attempt at a new value steps down at once, without waiting for a
        // rate.
        if (getAttemptsAtCurrentValue() == 1) {
            decreaseWaitTime();
        } else if ((getAttemptsAtCurrentValue() >= getMinAttemptsBeforeChange()) && (getFailureRate() > getChangeThreshold())) {
            decreaseWaitTime();
        }
    }

    private void decreaseWaitTime() {
        _maxWaitTime = _waitTime;

        int delta = getDelta();

        if (delta > 0) {
            _waitTime -= delta;

            _successesAtCurrentValue = 0;
            _failuresAtCurrentValue = 0;
            EventLog.addLogEntry(LogSeverity.Trace, "Decreasing wait time at " + _waitTime);
        } else {
            _waitTime = _minWaitTime;
            EventLog.addLogEntry(LogSeverity.Trace, "Maintaining wait time at " + _waitTime);
        }
    }
}
