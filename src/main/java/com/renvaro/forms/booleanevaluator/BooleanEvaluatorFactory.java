/*
 * Holds one process-wide IBooleanEvaluator that callers set and read; getInstance returns null
 * until setInstance has been called.
 */
package com.renvaro.forms.booleanevaluator;

import net.sourceforge.jeval.IBooleanEvaluator;

public class BooleanEvaluatorFactory
{
    private static IBooleanEvaluator instance;

    public static IBooleanEvaluator getInstance()
    {
	return instance;
    }

    public static void setInstance(IBooleanEvaluator instance)
    {
	BooleanEvaluatorFactory.instance = instance;
    }
}
