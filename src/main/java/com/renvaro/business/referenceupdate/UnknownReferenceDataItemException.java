/*
 * A checked exception with the standard message and message-plus-cause constructors and no further
 * state.
 */
package com.renvaro.business.referenceupdate;

class UnknownReferenceDataItemException extends Exception
{
    private static final long serialVersionUID = 2185145204633625151L;

    public UnknownReferenceDataItemException(){}

    public UnknownReferenceDataItemException(String p)
    {
        super(p);
    }

    public UnknownReferenceDataItemException(String p, Throwable c)
    {
        super(p, c);
    }
}
