/*
 * Converts between Java primitives and little-endian byte arrays, and formats bytes as
 * dash-separated hex text. The toX readers check null, negative, out-of-range and too-short input
 * and throw IllegalArgumentException with fixed messages, then decode through a little-endian
 * ByteBuffer.
 */
package com.renvaro.common;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class BitConverter
{
    /**
     * Sizes in bytes from the bit widths: int 32/8 = 4, long 8, short 2, char 2, double 8, float
     * 4.
     */
    public static final int IntegerByteSize=Integer.SIZE/8;
    
    public static final int LongByteSize=Long.SIZE/8;
    
    public static final int ShortByteSize=Short.SIZE/8;
    
    public static final int CharacterByteSize=Character.SIZE/8;

    public static final int DoubleByteSize=Double.SIZE/8;

    public static final int FloatByteSize=Float.SIZE/8;

    /**
     * Maps a digit from 0 to 15 to uppercase hex: 48 is '0' and 65 is 'A', so 9 gives '9' and 11
     * gives 11-10+65 = 66, 'B'. Values above 15 give letters past 'F'.
     */
    private static char getHexValue(int i) 
    {
        if (i < 10)
        {
            return (char) (i + 48);
        } 
        else
        {
            return (char) (i - 10 + 65);
        }
   }

    public static byte[] getBytes(boolean value)
    {
        byte[] bytes = new byte[1];
        
        // One byte: 1 for true and 0 for false.
        bytes[0]=value ? (byte)1 : (byte)0;
        
        return bytes;
    }
    
    public static byte[] getBytes(char value)
    {
        byte[] bytes = new byte[CharacterByteSize];
        
        ByteBuffer bb = ByteBuffer.allocate(CharacterByteSize).order(ByteOrder.LITTLE_ENDIAN);
        
        bb.putChar(value);
        
        // The array allocated above is replaced by the buffer's backing array, which has the same
        // length and holds the little-endian bytes.
        bytes=bb.array();
        
        return bytes;
    }

    public static byte[] getBytes(double value)
    {
        byte[] bytes = new byte[DoubleByteSize];
        
        ByteBuffer bb = ByteBuffer.allocate(DoubleByteSize).order(ByteOrder.LITTLE_ENDIAN);
        
        bb.putDouble(value);
        
        bytes=bb.array();
        
        return bytes;
    }

    public static byte[] getBytes(short value)
    {
        byte[] bytes = new byte[ShortByteSize];
        
        ByteBuffer bb = ByteBuffer.allocate(ShortByteSize).order(ByteOrder.LITTLE_ENDIAN);
        
        bb.putShort(value);
        
        bytes=bb.array();
        
        return bytes;
    }
    
    public static byte[] getBytes(int value)
    {
        byte[] bytes = new byte[IntegerByteSize];
        
        ByteBuffer bb = ByteBuffer.allocate(IntegerByteSize).order(ByteOrder.LITTLE_ENDIAN);
        
        // Least significant byte first: for example, 1 gives [1,0,0,0] and 0x01020304 gives
        // [4,3,2,1].
        bb.putInt(value);
        
        bytes=bb.array();
        
        return bytes;
    }
    
    public static byte[] getBytes(long value)
    {
        byte[] bytes = new byte[LongByteSize];
        
        ByteBuffer bb = ByteBuffer.allocate(LongByteSize).order(ByteOrder.LITTLE_ENDIAN);
        
        bb.putLong(value);
        
        bytes=bb.array();
        
        return bytes;
    }

    public static byte[] getBytes(float value)
    {
        byte[] bytes = new byte[FloatByteSize];
        
        ByteBuffer bb = ByteBuffer.allocate(FloatByteSize).order(ByteOrder.LITTLE_ENDIAN);
        
        bb.putFloat(value);
        
        bytes=bb.array();
        
        return bytes;
    }

    public static long doubleToInt64Bits(double value)
    {
        // Raw bits keep the exact NaN bit pattern, whereas doubleToLongBits maps every NaN to one
        // value.
        return Double.doubleToRawLongBits(value);
    }
    
    public static double int64BitsToDouble(long value)
    {
        return Double.longBitsToDouble(value);
    }

    public static boolean toBoolean(byte[] value,int startIndex)
    {
        if (value == null)
        {
            throw new IllegalArgumentException("Value cannot be null.");
        }
        
        if (startIndex < 0)
        {
            throw new IllegalArgumentException("Non-negative number required.");
        }
        if (startIndex >= value.length)
        {
            throw new IllegalArgumentException("Argument was out of range. Must be non-negative and less than the size of the collection.");
        }
        
        // Any non-zero byte is true, not only 1.
        return (value[startIndex] != 0);
    }
    
    public static char toChar(byte[] value,int startIndex)
    {
        // Shares toInt16's bounds checks, so a char needs two bytes from startIndex on.
        short i=toInt16(value,startIndex);
        
        return (char)i;
    }

    public static double toDouble(byte[] value,int startIndex)
    {
        if (value == null)
        {
            throw new IllegalArgumentException("Value cannot be null.");
        }
        
        if (startIndex < 0)
        {
            throw new IllegalArgumentException("Non-negative number required.");
        }
        if (startIndex >= value.length)
        {
            throw new IllegalArgumentException("Argument was out of range. Must be non-negative and less than the size of the collection.");
        }

        // Needs 8 bytes from startIndex: in a 10-byte array, 2 passes (bytes 2 to 9) but 3 fails.
        // The subtraction avoids overflowing startIndex+8.
        if (startIndex>value.length-8)
        {
            throw new IllegalArgumentException("Destination array is not long enough to copy all the items in the collection. Check array index and length.");
        }
        
        // wrap sets the position to startIndex, so getDouble reads from there; order returns the
        // same buffer with little-endian order set.
        ByteBuffer bb = ByteBuffer.wrap(value, startIndex, DoubleByteSize).order(ByteOrder.LITTLE_ENDIAN);
        
        double toDouble=bb.getDouble();
        
        return toDouble;
    }
    
    public static short toInt16(byte[] value,int startIndex)
    {
        if (value == null)
        {
            throw new IllegalArgumentException("Value cannot be null.");
        }
        
        if (startIndex < 0)
        {
            throw new IllegalArgumentException("Non-negative number required.");
        }
        if (startIndex >= value.length)
        {
            throw new IllegalArgumentException("Argument was out of range. Must be non-negative and less than the size of the collection.");
        }

        // Needs 2 bytes: in a 3-byte array, startIndex 1 passes and 2 fails.
        if (startIndex>value.length-2)
        {
            throw new IllegalArgumentException("Destination array is not long enough to copy all the items in the collection. Check array index and length.");
        }
        
        // For example, [0x34,0x12] reads as 0x1234 = 4660; a high byte of 0x80 or above gives a
        // negative short.
        ByteBuffer bb = ByteBuffer.wrap(value, startIndex, ShortByteSize).order(ByteOrder.LITTLE_ENDIAN);
        
        short toShort=bb.getShort();
        
        return toShort;
    }
    
    public static int toInt32(byte[] value,int startIndex)
    {
        if (value == null)
        {
            throw new IllegalArgumentException("Value cannot be null.");
        }
        
        if (startIndex < 0)
        {
            throw new IllegalArgumentException("Non-negative number required.");
        }
        if (startIndex >= value.length)
        {
            throw new IllegalArgumentException("Argument was out of range. Must be non-negative and less than the size of the collection.");
        }

        // Needs 4 bytes from startIndex, checked the same way as the other readers.
        if (startIndex>value.length-4)
        {
            throw new IllegalArgumentException("Destination array is not long enough to copy all the items in the collection. Check array index and length.");
        }
        
        // For example, [1,0,0,0] reads as 1 and [0xFF,0xFF,0xFF,0xFF] as -1.
        ByteBuffer bb = ByteBuffer.wrap(value, startIndex, IntegerByteSize).order(ByteOrder.LITTLE_ENDIAN);
        
        int toInteger=bb.getInt();
        
        return toInteger;
    }
    
    public static long toInt64(byte[] value,int startIndex)
    {
        if (value == null)
        {
            throw new IllegalArgumentException("Value cannot be null.");
        }
        
        if (startIndex < 0)
        {
            throw new IllegalArgumentException("Non-negative number required.");
        }
        if (startIndex >= value.length)
        {
            throw new IllegalArgumentException("Argument was out of range. Must be non-negative and less than the size of the collection.");
        }

        // Needs 8 bytes from startIndex.
        if (startIndex>value.length-8)
        {
            throw new IllegalArgumentException("Destination array is not long enough to copy all the items in the collection. Check array index and length.");
        }
        
        ByteBuffer bb = ByteBuffer.wrap(value, startIndex, LongByteSize).order(ByteOrder.LITTLE_ENDIAN);
        
        long toLong=bb.getLong();
        
        return toLong;
    }
    
    public static float toSingle(byte[] value,int startIndex)
    {
        if (value == null)
        {
            throw new IllegalArgumentException("Value cannot be null.");
        }
        
        if (startIndex < 0)
        {
            throw new IllegalArgumentException("Non-negative number required.");
        }
        if (startIndex >= value.length)
        {
            throw new IllegalArgumentException("Argument was out of range. Must be non-negative and less than the size of the collection.");
        }

        // Needs 4 bytes, the size of an IEEE 754 single-precision float.
        if (startIndex>value.length-4)
        {
            throw new IllegalArgumentException("Destination array is not long enough to copy all the items in the collection. Check array index and length.");
        }
        
        ByteBuffer bb = ByteBuffer.wrap(value, startIndex, FloatByteSize).order(ByteOrder.LITTLE_ENDIAN);
        
        float toFloat=bb.getFloat();
        
        return toFloat;
    }
    
    
    public static String toString(byte[] value)
    {
        // Formats the whole array. An empty array fails the startIndex check in the three-argument
        // overload and throws IllegalArgumentException.
        String toString=toString(value,0,value.length);
        
        return toString;
    }
    
    public static String toString(byte[] value,int startIndex)
    {
        // The length is everything from startIndex to the end of the array.
        String toString=toString(value,startIndex,value.length-startIndex);
        
        return toString;
    }
    
    public static String toString(byte[] value,int startIndex,int length)
    {
        if (value == null)
        {
            throw new IllegalArgumentException("Value cannot be null.");
        }
        
        if (startIndex < 0 || startIndex>=value.length)
        {
            throw new IllegalArgumentException("Argument was out of range. Must be non-negative and less than the size of the collection.\nName: "+"startIndex");
        }
        if (length < 0)
        {
            throw new IllegalArgumentException("Argument was out of range. Must be non-negative and less than the size of the collection.\nName: "+"length");
        }
        // Written as a subtraction so a large length cannot overflow; for example, length 4 with
        // startIndex 2 in a 5-byte array fails because 2 > 1.
        if (startIndex>value.length-length)
        {
            throw new IllegalArgumentException("Destination array is not long enough to copy all the items in the collection. Check array index and length.");
        }
        
        // Reached only for a non-empty array, because an empty one already fails the startIndex
        // check.
        if (length==0)
        {
            return "";
        }
        
        // Each byte becomes two hex digits and a '-' separator
        char[] chArray = new char[length *3];
        
        // num is the next write position in chArray and num2 is the index just past the last byte
        // to read.
        int num = 0;
        int num2 = length + startIndex;
        for (int num3 = startIndex; num3 < num2; num3++)
        {
            // The mask turns a signed byte into 0 to 255, so -1 becomes 255 and gives "FF"; for
            // example, [0x0A,0xFF] fills "0A-FF-", and the trailing dash is cut to give "0A-FF".
            int num4 = value[num3] & 0xff;
            chArray[num++] = getHexValue(num4 / 0x10);
            chArray[num++] = getHexValue(num4 % 0x10);
            chArray[num++] = '-';
        }
        // Drop the trailing separator
        return new String(chArray, 0, chArray.length - 1);        
    }
}
