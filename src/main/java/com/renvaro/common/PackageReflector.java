package com.renvaro.common;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Utility class to obtain information about classes that are defined in a
 * specific package
 */
public final class PackageReflector {
	/**
	 * Builds an array of <code>Class</code> objects that represent the classes
	 * defined in the specified package
	 * 
	 * @param pkg The <code>Package</code> whose classes will be retrieved
	 * @return An array of <code>Class</code> objects that represent the classes
	 *         defined in the specified package
	 * @throws IOException
	 */
	@SuppressWarnings("rawtypes")
	public static ArrayList<Class> getClasses(Package pkg) throws IOException {
		return getClasses(pkg.getName());
	}

	/**
	 * Builds an array of <code>Class</code> objects that represent the classes
	 * defined in the specified package
	 * 
	 * @param packageName The name of the package whose classes will be
	 *            retrieved
	 * @return An array of <code>Class</code> objects that represent the classes
	 *         defined in the specified package
	 * @throws IOException
	 */
	@SuppressWarnings("rawtypes")
	public static ArrayList<Class> getClasses(String packageName)
			throws IOException {
		// Uses the current thread's context class loader, which can differ from the loader of this
		// class.
		return getClasses(Thread.currentThread().getContextClassLoader(),
				packageName);
	}

	/**
	 * Builds an array of <code>Class</code> objects that represent the classes
	 * defined in the specified package
	 * 
	 * @param classLoader The <code>ClassLoader</code> to be used to find and
	 *            load the classes
	 * @param packageName The name of the package whose classes will be
	 *            retrieved
	 * @return An array of <code>Class</code> objects that represent the classes
	 *         defined in the specified package
	 * @throws IOException
	 */
	@SuppressWarnings({"rawtypes"})
	public static ArrayList<Class> getClasses(ClassLoader classLoader,
			String packageName) throws IOException {
		Guard.argumentNotNull(classLoader, "classLoader");
		Guard.argumentNotNullOrEmpty(packageName, "packageName");
		// Class loaders look resources up by slash-separated path, e.g. com.renvaro.common
		// becomes com/renvaro/common.
		String path = packageName.replace('.', '/');

		// A package can span several class path roots, so every matching resource is scanned and
		// the results gather in one list.
		Enumeration<URL> resources = classLoader.getResources(path);
		ArrayList<Class> classes = new ArrayList<Class>();
		while (resources.hasMoreElements()) {
			URL resource = resources.nextElement();
			findClasses(new File(URLDecoder.decode(resource.getFile().replace("+", "%2B"), "UTF-8")), packageName, classes);
		}
		return classes;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private static void findClasses(File directory, String packageName,
			ArrayList<Class> classes) {
		// A resource that isn't a plain directory on disk, such as a jar entry, gives a path that
		// doesn't exist and is skipped.
		if (!directory.exists())
			return;

		File[] files = directory.listFiles();
		for (File file : files) {
			// Subdirectories recurse with their name appended, so nested packages are included.
			if (file.isDirectory())
				findClasses(file, packageName + "." + file.getName(), classes);
			else if (file.getName().endsWith(".class")) {
				String className = packageName
						+ "."
						+ StringUtility.substringBeforeLast(file.getName(),
								".class");
				try {
					// Class.forName runs each class's static initialisers; a class that can't be
					// found is logged and left out, and the scan goes on.
					classes.add(Class.forName(className));
				} catch (ClassNotFoundException e) {
					Log.v("MobileApp.PackageReflector",
							"Error loading class: " + className, e);
				}
			}
		}
	}
}
