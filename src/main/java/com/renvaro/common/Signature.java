package com.renvaro.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 *  Signature<br>
 *  <br> 
 *  The signature begins with three 16 bit integers giving the width and height<br>
 *  of the signature followed by the number of lines. Following the three integers<br>
 *  are the lines in the signature each of which is a series of X, Y coordinates.<br>
 *  The X and Y coordinates are represented by unsigned bytes if the width or<br>
 *  height respectively is below 256, and by 16 bit integers otherwise. The structure of the<br>
 *  signature can be illustrated as follows: <br>
 *  <br>
 *  [width] [height] [number of lines]([points on this line][x1][y1][x2][y2]...)<br>
 *  <br> 
 */
/**
 * Represents an array of points to draw a signature on an instance of a
 * <code>Canvas</code>.<p>
 * Methods are provided to create this signature from and output it as a 
 * Base64 string. Facilities are also provided to convert instances of this 
 * signature to a <code>Bitmap</code>
 */
public class Signature {
	private List<Line> _lines = new ArrayList<Line>();
	private short _width;
	private short _height;

	/**
	 * Creates a new instance of the <code>Signature</code> class.
	 */
	public Signature() {
	}

	/**
	 * Creates a new instance of the <code>Signature</code> 
	 * class by converting a string that represents a signature
	 * @param signature
	 *            The signature string
	 */
	public Signature(String signature) {
		loadSignature(signature);
	}

	/**
	 * Create a new instance of a <code>Signature</code> using 
	 * an existing array of lines, height and width.
	 * <p>
	 * The properties of this object will be populated based on the
	 * arguments specified.
	 * 
	 * @param lines the lines that make up the signature
	 * 
	 * @param width the width of the signature in pixels
	 * 
	 * @param height the height of the signature in pixels
	 */
	public Signature(List<Line> lines, int width, int height) {
		for (Line line : lines) {
			// Each line is added as a new Line built from the given one, so the caller's list
			// itself isn't kept.
			this.addLine(new Line(line));
		}

		// Width and height are narrowed to short, so values above 32767 wrap.
		this._width = (short) width;
		this._height = (short) height;
	}

	/**
	 * The collection of lines used to draw the signature
	 */
	public List<Line> getLines() {
		return this._lines;
	}

	/**
	 * The width of the signature in pixels
	 */
	public short getWidth() {
		return this._width;
	}

	public void setWidth(short value) {
		this._width = value;
	}

	/**
	 * The height of the signature in pixels
	 */
	public short getHeight() {
		return this._height;
	}

	public void setHeight(short value) {
		this._height = value;
	}

	/**
	 * Indicates whether this instance of the 
	 * <code>Signature</code> class
	 * is empty or not by checking the number of lines drawn on the 
	 * instance of a <code>Canvas</code>
	 * 
	 * @return True if the number of items in the collection <code>Lines</code>
	 *         is equal to 0 otherwise False
	 * 
	 */
	public boolean isEmpty() {
		return _lines.size() == 0;
	}

	/**
	 * Adds a line to an instance fof the collection of <code>_lines</code>
	 * 
	 * @param line
	 *            The line to be added to the instance of 
	 *            the collection
	 */
	public void addLine(Line line) {
		_lines.add(line);
	}

	/**
	 * Clears the contents of an instance of the collection of <code>lines</code>
	 */
	public void clear() {
		_lines.clear();
	}

	/*
	 * Returns a Base64 string containing the signature
	 */
	@Override
	public String toString() {
		byte[] bytes = this.getSignature();
		// Android's Base64.DEFAULT inserts line breaks in long output; loadSignature decodes with
		// the same flag.
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	/**
	 * Returns an array of bytes that represent the signature.
	 * 
	 * @return An array of <code>bytes</code> containing the signature
	 */
	public byte[] getSignature() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The extremes start inverted so the first point sets all four bounds.
		short minX = Short.MAX_VALUE;
		short minY = Short.MAX_VALUE;
		short maxX = Short.MIN_VALUE;
		short maxY = Short.MIN_VALUE;

		try {
			// find bounds
			for (Line line : this._lines) {
				for (Point p : line.getPoints()) {
					if (p.x < minX)
						minX = (short) p.x;
					if (p.x > maxX)
						maxX = (short) p.x;
					if (p.y < minY)
						minY = (short) p.y;
					if (p.y > maxY)
						maxY = (short) p.y;
				}
			}

			// adjust bounds for aspect ratio
			short w = (short) (maxX - minX);
			short h = (short) (maxY - minY);
			// Pads the shorter side so width is three times height, keeping the drawing centred.
			// E.g. x 0..300 and y 0..50 give w 300, h 50, so y pads by (100-50)/2 = 25 on each
			// side, to -25..75.
			if (h * 3 < w) {
				minY = (short) (minY - ((w / 3) - h) / 2);
				maxY = (short) (maxY + ((w / 3) - h) / 2);
			} else {
				minX = (short) (minX - (((h * 3) - w) / 2));
				maxX = (short) (maxX + (((h * 3) - w) / 2));
			}

			// Recomputed after padding; integer halving of an odd difference can leave the ratio
			// off by one.
			w = (short) (maxX - minX);
			h = (short) (maxY - minY);

			// check height/width fits in bytes notation, if so scale
			if (w > 600) {
				os.write(BitConverter.getBytes((short) 600)); // width
				os.write(BitConverter.getBytes((short) 200)); // height
				os.write(BitConverter.getBytes((short) this._lines.size())); // no
																			// of
																			// lines
				for (Line line : this._lines) {
					os.write(BitConverter.getBytes(line
							.getNumberOfPoints()));
					for (Point p : line) {
						os.write(BitConverter
								.getBytes((short) (600 * (p.x - minX) / w)));
						// A byte suits the loader, which reads y as a byte whenever the stored
						// height is below 256.
						os.write((byte) (200 * (p.y - minY) / h));
					}
				}
			} else {
				// Unscaled coordinates are offsets from the bounds, so each axis starts at 0.
				os.write(BitConverter.getBytes(w)); // width
				os.write(BitConverter.getBytes(h)); // height
				os.write(BitConverter.getBytes((short) this._lines.size())); // no
																			// of
																			// lines
				for (Line line : this._lines) {
					os.write(BitConverter.getBytes(line
							.getNumberOfPoints()));
					for (Point p : line) {
						// The choice of byte or short follows the loader's rule of width below
						// 256.
						if (w < 256)
							os.write((byte) (p.x - minX));
						else
							os.write(BitConverter.getBytes((short) (p.x - minX)));
						// y always fits one byte here: after padding h is about w/3, so at most
						// 200 when w is at most 600.
						os.write((byte) (p.y - minY));
					}
				}
			}

			return os.toByteArray();
		} catch (IOException e) {
			// On an IOException the caller gets an empty array, not an exception.
			return new byte[0];
		} finally {
			try {
				os.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Loads a signature from the supplied Base 64 string.<p>
	 * 
	 * The signature begins with three 16 bit integers giving the width and height
	 * of the signature followed by the number of lines. Following the three integers
	 * are the lines in the signature each of which is a series of X, Y coordinates.
	 * The X and Y coordinates are represented by unsigned bytes if the width or
	 * height respectively is below 256, and by 16 bit integers otherwise. 
	 * 
	 * @param signature The Base 64 string containing the signature
	 */
	private void loadSignature(String signature) {
		byte[] bytes;
		try{
			bytes = Base64.decode(signature, Base64.DEFAULT);
		}catch(IllegalArgumentException e){
			// Bad Base64 is reported with the same message as a bad layout.
			throw new IllegalArgumentException("Invalid string format for Signature");
		}
		
		BinaryReader os = new BinaryReader(new ByteArrayInputStream(bytes));

		try {
			this._width = os.readShort();
			this._height = os.readShort();
			short numberOfLines = os.readShort();
			for (int i = 0; i < numberOfLines; i++) {
				Line line = new Line();
				short numberOfEntries = os.readShort();
				// & 0xFF reads the byte as unsigned, giving 0..255 rather than -128..127.
				int x = (this._width < 256) ? (os.readByte() & 0xFF) : (os
						.readShort());
				int y = (this._height < 256) ? (os.readByte() & 0xFF) : (os
						.readShort());
				// The first point is read before the count loop, so every loaded line holds at
				// least one point.
				line.addPoint(new Point(x, y));

				for (int j = 1; j < numberOfEntries; j++) {
					x = (this._width < 256) ? (os.readByte() & 0xff) : os
							.readShort();
					y = (this._height < 256) ? (os.readByte() & 0xFF) : os
							.readShort();
					line.addPoint(new Point(x, y));
				}
				this._lines.add(line);
			}
		} catch (IllegalStateException ise) {
			throw new IllegalArgumentException("Invalid string format for Signature", ise);
		} catch (IOException ioe) {
			throw new IllegalArgumentException("Invalid string format for Signature", ioe);
		} finally {
			try {
				os.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Returns a bitmap containing the signature
	 * @param foregroundHexInt Colour to use to paint the signature (e.g. Color.BLACK)
	 * @param backgroundHexInt Colour of the background (e.g. Color.TRANSPARENT or Color.WHITE)
	 * @param strokeWidth Width of the stroke used to paint the signature
	 * @return Signature
	 */
	public Bitmap toBitmap(int foregroundHexInt, int backgroundHexInt, int strokeWidth) {
		
        // The bitmap is sized by the stored width and height; points outside it are clipped when
        // drawn.
        Bitmap bitmap = Bitmap.createBitmap(
                this.getWidth(), 
                this.getHeight(), 
                Bitmap.Config.ARGB_8888);
        Canvas imageCanvas = new Canvas(bitmap);
        imageCanvas.drawColor(backgroundHexInt);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        paint.setColor(foregroundHexInt); //Color.BLACK
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        for (Line curLine: this.getLines()) {
            // A line with one point, such as a tap, leaves no mark.
            if (curLine.getNumberOfPoints()>1) {
                Path newPath = new Path();
        	    Iterator<Point> iterator = curLine.iterator();
        	    Point start = iterator.next();
        	    newPath.moveTo(start.x, start.y);
        	    float mx, my;
        	    while (iterator.hasNext()) {
        	    	Point end = iterator.next();
        	    	// Curves through each point to the midpoint of the next segment to smooth
        	    	// corners; the midpoints use integer division.
        	    	mx = (start.x + end.x) / 2;
        	    	my = (start.y + end.y) / 2;
        	    	newPath.quadTo(start.x, start.y, mx, my);
        	    	start = end;
        	    }
        		imageCanvas.drawPath(newPath, paint);
            }
        }           
	    return bitmap;
	}

}
