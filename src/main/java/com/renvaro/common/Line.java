package com.renvaro.common;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * An ordered collection of sequential lines that make up a polygon on 
 * a canvas.
 */
public class Line implements List<Point>
{
  /**
   * Holds points in insertion order; the List methods below delegate straight to this list.
   */
  private ArrayList<Point> _points = new ArrayList<Point>();

  /**
   * Creates an empty Line.
   */
  public Line()
  {

  }
  /**
   * Creates a Line from a list of points.
   * @param points The list of points.
   */
  public Line(List<Point> points)
  {
    this();
    // Copying each Point means later changes to the caller's points leave this line unchanged. A
    // null list throws NullPointerException.
    for (Point point : points)
    {
      // Need a deep copy here
      _points.add(new Point(point.x, point.y));
    }

  }

  /**
   * Gets the same per-point copy as the list constructor, so the two lines share no Point objects.
   */
  public Line(Line line)
  {
    this(line.getPoints());
  }

  /**
   * Get the starting point of the line.
   * @return The starting point of the line.
   */
  public Point getStartingPoint()
  {
    // An empty line returns null rather than throwing.
    return ListUtility.firstOrDefault(_points); 
  }

  /**
   * Get the ending point of the line.
   * @return The ending point of the line.
   */
  public Point getEndingPoint()
  {
    return ListUtility.lastOrDefault(_points);
  }

  /**
   * Gets the ordered list of points that make up the polygon.
   * Return the Points in the same order that were added. 
   * @return An ordered list of points.
   */
  public List<Point> getPoints()
  {
    // Returns the live internal list; changes made through it change this line.
    return _points;
  }

  /**
   * Gets the number of points that form the Polygon.
   * @return Number of points that form the polygon.
   */
  public short getNumberOfPoints()
  {
    // Narrowed to short, so counts above 32767 wrap; 32768 points report -32768.
    return (short) _points.size();
  }

  /**
   * Add a Point to the end of the list and therefore an entire side to this shape.
   * @param point Point to add.
   */
  public void addPoint(Point point)
  {
    // Stores the given Point object itself, unlike the constructors, which copy.
    this.add(point);
  }

  public void addPoint(int x, int y)
  {
    this.addPoint(new Point(x, y));
  }

  /**
   * Reset the polygon.
   */
  public void reset()
  {
    _points.clear();
  }


  public boolean add(Point point)
  {
    return _points.add(point);
  }

  public void add(int index, Point point)
  {
    _points.add(index, point);

  }

  public boolean addAll(Collection<? extends Point> points)
  {
    return _points.addAll(points);
  }

  public boolean addAll(int index, Collection<? extends Point> points)
  {
    return _points.addAll(index, points);
  }

  public void clear()
  {
    _points.clear();
  }

  public boolean contains(Object object)
  {
    return _points.contains(object);
  }

  public boolean containsAll(Collection<?> objects)
  {
    return _points.containsAll(objects);
  }

  public Point get(int index)
  {
    return _points.get(index);
  }

  public int indexOf(Object object)
  {
    return _points.indexOf(object);
  }

  public boolean isEmpty()
  {
    return _points.isEmpty();
  }

  public Iterator<Point> iterator()
  {
    return _points.iterator();
  }

  public int lastIndexOf(Object object)
  {
    return _points.lastIndexOf(object);
  }

  public ListIterator<Point> listIterator()
  {
    return _points.listIterator();
  }

  public ListIterator<Point> listIterator(int location)
  {
    return _points.listIterator(location);
  }

  public Point remove(int location)
  {
    return _points.remove(location);
  }

  public boolean remove(Object object)
  {
    return _points.remove(object);
  }

  public boolean removeAll(Collection<?> objects)
  {
    return _points.removeAll(objects);
  }

  public boolean retainAll(Collection<?> objects)
  {
    return _points.retainAll(objects);
  }

  public Point set(int index, Point object)
  {
    return _points.set(index, object);
  }

  public int size()
  {
    return _points.size();
  }

  public List<Point> subList(int start, int end)
  {
    // The sublist is a view backed by this line's storage, not a copy.
    return _points.subList(start, end);
  }

  public Object[] toArray()
  {
    return _points.toArray();
  }

  public <T> T[] toArray(T[] contents)
  {
    return _points.toArray(contents);
  }
}
