/*
 * Joins one or more arrays into a single new array, keeping their order.
 */
package com.renvaro.common;

import java.util.Arrays;

public final class ArrayUtility
{
    @SafeVarargs
    public static <T> T[] concat(T[] first,T[]... rest)
    {
        int totalLength=first.length;
        
        for (T[] array : rest)
        {
            totalLength+=array.length;
        }
        
        // copyOf keeps the runtime element type of first; for example, [a,b] with [c] and [] gives
        // a length of 3 and then [a,b,c]. A rest element of an incompatible runtime type throws
        // ArrayStoreException.
        T[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        
        for (T[] array : rest)
        {
            System.arraycopy(array, 0, result, offset, array.length);
            offset+=array.length;
        }
        
        return result;
    }
}
