package com.renvaro.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Various utility methods for using lists.
 */
public final class ListUtility
{
  /**
   * Returns true if the predicate is true for any of the items in the list.  If the list is empty, false is returned.
   * @param items List of items
   * @param predicate Predicate applied to each item
   * @return True if any of the items matched the predicate
   */
  public static <TSource> boolean any(List<TSource> items, Function1<TSource, Boolean> predicate)
  {
    // Stops at the first match; an empty list returns false. A predicate returning null throws
    // NullPointerException on unboxing.
    boolean result = false;
    
    for (TSource item : items)
    {
      if (predicate.execute(item))
      {
        result = true;
        break;
      }
    }
    
    return result;    
  }
  
  /**
   * Removes all items in the list where the predicate is true.
   * @param source The list of items to remove
   * @param predicate Predicate applied to each item
   * @return Count of items removed
   */
  public static <TSource> int removeWhere(List<TSource> source, Function1<TSource, Boolean> predicate)
  {    
    int result = 0;    
    
    // Removing through the iterator avoids ConcurrentModificationException. The list must support
    // Iterator.remove, or UnsupportedOperationException is thrown.
    for (Iterator<TSource> iterator = source.iterator(); iterator.hasNext(); )
    {
      TSource item = iterator.next();
      
      if (predicate.execute(item))
      {
        iterator.remove();
        ++result;
      }
    }
    
    return result;    
  }
  
  /**
   * Projects each element of a list into a new form.
   * @param source An List to project.
   * @param selector A function to apply to each element.
   * @return A List whose elements are the result of invoking the transform function on each element of source.
   */
  public static <TSource,TResult> List<TResult> select(List<TSource> source, Function1<TSource,TResult> selector)
  {
    // A new list in source order with one result per item; source is not changed.
    List<TResult> result = new ArrayList<TResult>();
    
    for(TSource item : source)
    {
      result.add(selector.execute(item));
    }
    
    return result;
  }

  /**
   * Created a list of the unique elements in both List 1 and List 2.
   * @param list1 List on which to perform the operation.
   * @param list2 Second List on which to perform the operation.
   * @return Returns a List of the unique elements in both List 1 and List 2.
   */

  public static <T> List<T> union(List<T> list1, List<T> list2)
  {
    // Keeps every item of list1, duplicates included, then adds list2 items not already present by
    // equals. Example: [1,1,2] and [2,3,3] give [1,1,2,3].
    List<T> result = new ArrayList<T>(list1);

    for (T item1 : list2)
    {
      if (!result.contains(item1))
      {
        result.add(item1);
      }
    }

    return result;
  }

  public static <T> T firstOrDefault(List<T> source)
  {
    Guard.argumentNotNull(source, "source");
    if (source.size() == 0)
    {
      // Null is also returned when the first element is null, which looks the same as an empty
      // list.
      return null;
    }
    return source.get(0);
  }

  public static <T> T firstOrDefault(List<T> source, Function1<T,Boolean> predicate)
  {
    Guard.argumentNotNull(source, "source");  
    Guard.argumentNotNull(predicate, "predicate");

    for (T item : source)
    {
      if (predicate.execute(item))
      {
        return item;
      }
    }
    // Null when no item matches or the matching item is null.
    return null;
  }

  public static <T> T lastOrDefault(List<T> source)
  {
    Guard.argumentNotNull(source, "source");
    if (source.size() == 0)
    {
      return null;
    }
    return source.get(source.size() - 1);
  }  
  
}
