package com.renvaro.common;

import com.renvaro.exceptions.FormatException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Picks a retry wait from (threshold, seconds) pairs. The first pair whose threshold exceeds the
 * number of waits already handed out gives the wait; past the last threshold the max wait is used.
 * The result is multiplied by the factor.
 */
public class SteppedRetryStrategy implements IWaitStrategy
{	
	private final static char _pairDelimiter = ':';
	private final static char _listDelimiter = '|';
	private final static String _defaultStepsDefinition = "2:5|5:10|10:20|15:180";
	private final static int _defaultMaxRetryWaitTime = 600;
	private final static int _defaultFactor = 1000;
		
//	"2:5|5:10|10:20|15:180"
//	If the value of the _waitCount is <2 then retryWaitTime = 5, 
//	if the value of the _waitCount is <5 then retryWaitTime = 10, 
//	if the value of the _waitCount is <10 then retryWaitTime = 20, 
//	if the value of the _waitCount is <15 then retryWaitTime = 180, 
//		otherwise retryWaitTime = 600.
	
	private List<Pair<Integer,Integer>> _steps;
	private int _maxWaitTime;
	private int _waitCount = 0;
	private int _lastWaitTime;
	private int _factor;

	public int getFactor()
	{
		return _factor;
	}

	public void setFactor(int value)
	{
		_factor = value;
	}

	/// <param name="steps">
	/// A definition of the retry wait times as a string, the string is parsed according to the following rules:
	/// Each step in the definition is separated by '|' From smallest retry count to highest i.e. 2|5|20 etc 
	/// Each step has two values separated by ':' Where the first is the retry count and the second is the wait time
	/// period to use if that particular 'step' matches the required retry count i.e.
	/// three steps using: ('2:5|5:10|10:20') mean:
	/// If the value of the _waitCount is <2 then retryWaitTime = 5, 
	/// if the value of the _waitCount is <5 then retryWaitTime = 10, 
	/// if the value of the _waitCount is <10 then retryWaitTime = 20, otherwise the max wait time is used. 
	/// </param>
	/// <param name="maxWaitTime">The maximum wait time to use in seconds.</param>
	public SteppedRetryStrategy(String steps, Integer maxWaitTime) throws FormatException
	{
		// A null maxWaitTime throws NullPointerException here, before the steps are parsed.
		_maxWaitTime = maxWaitTime.intValue();
		parseStepsString(steps);
		_factor = _defaultFactor;
	}
	
	public SteppedRetryStrategy(List<Pair<Integer,Integer>> steps, int maxWaitTime)
	{
		// The list is kept by reference, so later changes by the caller change the steps used
		// here.
		_steps = steps;
		_maxWaitTime = maxWaitTime;
		_factor = _defaultFactor;
	}

	/// <summary>
	/// Initialises a new instances of the SteppedRetryStrategy class instance using the following defaults:
	///		Steps			: "2:5|5:10|10:20|15:180" 
	///		Max Wait Time	: 600
	/// </summary>
	public SteppedRetryStrategy()
	{
		this(_defaultStepsDefinition, _defaultMaxRetryWaitTime);
	}

	/// <summary>
	/// Checks to see that a given definition will parse correctly into its component steps.
	/// </summary>
	/// <param name="value">The definition of steps to use to test</param>
	/// <returns><i>true</i> if the definition can be parsed successfully, otherwise <i>false</i></returns>
	public static boolean validateStepString(String value)
	{
		if (StringUtility.isNullOrEmpty(value))
			return false;
		
			
		String[] parts = value.split("\\|");
		boolean isValid = (parts.length > 0);

		for (int i = 0; i < parts.length && isValid; i++)
		{
			if (!StringUtility.isNullOrEmpty(parts[i]))
			{
				// At least one character must come before the colon, so ":5" is rejected.
				if (parts[i].indexOf(_pairDelimiter) > 0)
				{
					try
					{
						Integer.parseInt(StringUtility.substringAfter(parts[i], _pairDelimiter));
						Integer.parseInt(StringUtility.substringBefore(parts[i], _pairDelimiter));
					}
					catch (NumberFormatException e)
					{
						isValid = false;
					}
				}
				else
					isValid = false;
			}
		}

		return isValid;
	}

	private void parseStepsString(String steps) throws FormatException
	{
		Guard.argumentNotNullOrEmpty(steps, "steps");
		_steps = new ArrayList<Pair<Integer,Integer>>();
		String[] parts = steps.split("\\|");

		for (String step : parts)
		{
			// Empty entries from "||" or a trailing "|" are skipped.
			if (!StringUtility.isNullOrEmpty(step))
			{
				if (step.indexOf(_pairDelimiter) < 0)
				{
					throw new FormatException("Pair is not correctly defined, correct format is <threshold>:<value> where <threshold> and <integer> are both integers");
				}
				// Non-numeric parts throw NumberFormatException from parseInt rather than
				// FormatException.
				Pair<Integer,Integer> pair = new Pair<Integer,Integer>(Integer.parseInt(StringUtility.substringBefore(step, _pairDelimiter)), Integer.parseInt(StringUtility.substringAfter(step, _pairDelimiter)));
				_steps.add(pair);
			}
		}
	}

	private int getWaitTimeInternal()
	{
		int result = _maxWaitTime;

		for (Pair<Integer,Integer> pair : _steps)
		{
			// Pairs are checked in list order and the first match wins, so thresholds must ascend.
			// Example with the defaults after three waits: 3 < 2 fails, 3 < 5 matches, giving 10 *
			// 1000 = 10000.
			if (_waitCount < pair.getFirst())
			{
				result = pair.getSecond();
				break;
			}
		}

		// The default factor of 1000 turns the seconds in the definition into the milliseconds
		// reported by getWaitTimeUnit.
		return result * _factor;
	}

	public int getWaitTime()
	{
		int result = getWaitTimeInternal();
		_lastWaitTime = result;
		// The count advances only after the wait is computed, so the first call is judged against
		// a count of 0.
		_waitCount++;
		return result;
	}

	public TimeUnit getWaitTimeUnit()
	{
		return TimeUnit.MILLISECONDS;
	}

	public int getLastWaitTime()
	{
		return _lastWaitTime;
	}

	public int getNextWaitTime()
	{
		// Unlike getWaitTime, this does not advance the count, so it gives the same value until
		// the next getWaitTime call.
		return getWaitTimeInternal();
	}

	public void reset()
	{
		// Only the count is cleared; getLastWaitTime still returns the last value handed out.
		_waitCount = 0;
	}
}
