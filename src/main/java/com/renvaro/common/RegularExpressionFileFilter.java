package com.renvaro.common;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.regex.Pattern;

/** Provides the functionality to apply a regular expression as a 
 * filter against file names. 
 */
public class RegularExpressionFileFilter implements FileFilter {
	private Pattern _pattern;

	/** Creates a new instance of the <code>RegularExpressionFileFilter</code> class. 
	 * 
	 * @param expression The regular expression to apply to given strings
	 */
	public RegularExpressionFileFilter(String expression) {
		_pattern = getPattern(expression);
	}

	/**
	 * Test whether the name of a given <code>file</code> matches the regular expression
	 *
	 * @param file The file whose name is tested against the regular expression
	 * @return Returns true if the name of the given <code>file</code> matches the 
	 * regular express contained within this instance of the 
	 * <code>RegularExpressionFileFilter</code>
	 */
	@Override
	public boolean accept(File file) {
		// find() matches anywhere in the file name, not the path; anchor the expression with ^ and
		// $ to match whole names.
		return _pattern.matcher(file.getName()).find();
	}

	// Maintain a sharable cache of compiled patterns
	private static HashMap<String, Pattern> _patterns = new HashMap<String, Pattern>();
	private static Object _lock = new Object();

	private Pattern getPattern(String expression) {
		synchronized (_lock) {
			if (!_patterns.containsKey(expression)) {
				// Patterns are compiled case-insensitive and cached by expression text across
				// all instances; entries are never removed.
				_patterns.put(expression, Pattern.compile(expression, Pattern.CASE_INSENSITIVE));
			}
			return _patterns.get(expression);
		}
	}
}
