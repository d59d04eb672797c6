package com.renvaro.utilities;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.common.FileUtility;
import com.renvaro.common.StringUtility;
import com.renvaro.common.WildcardFileFilter;
import com.renvaro.exceptions.CouldNotCreateDirectoryStructureException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.referencedata.FileType;
import com.renvaro.services.referencedata.ReferenceUpdateFile;
import com.renvaro.services.referencedata.VersionedFileName;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.joda.time.DateTime;

/**
 * Class to manage resource file accesses.
 */
public final class ResourceFileManager {
	private static final String _tag = "ResourceFileManager";
	private static File _resourceDirectory;
	private static File _databaseDirectory;
	private static File _workingDirectory;
	private static File _notificationQueuesDirectory;
	private static Object _lockObject = new Object();
	private static final String _resourceDirectoryName = "Resources";
	private static final String _databaseDirectoryName = "Databases";
	private static final String _workingDirectoryName = "Work";
	private static final String _notificationQueuesDirectoryName = "NotificationQueues";
	private static final String _launchWidgetDirectoryName = "LaunchWidget";
	private static final String _requestsDirectoryName = "Requests";
	/**
	 * Must match the eight '?' wildcards in the filename patterns used by exists, getResourceFile
	 * and getResourceFileVersion. Change them together.
	 */
	private static final int _versionLength = 8;
	private static TreeMap<String, String> _resourceFileListCache;
	private static final String[] _supportedImageTypes = { "png", "gif", "jpg", "bmp" };
	private static final String _extensionDelimiterRegEx = "\\.";
	private static final char _extensionDelimiter = '.';
	private static File _launchWidgetDirectory;
	private static File _launchWidgetRequestsDirectory;
	private static File _launchWidgetWorkingDirectory;
	
	/**
	 * Gets the current resource directory.
	 * 
	 * @return The current resource directory.
	 */
	public static final File getResourceDirectory() {
		// Built once and kept for the life of the process, so later changes to the data directory
		// are not picked up. There is no lock, so two threads may each build an equal File.
		if (_resourceDirectory == null) {
			_resourceDirectory = new File(ApplicationBase.getDataDirectory(), _resourceDirectoryName);
		}
		return _resourceDirectory;
	}
	
	/**
	 * Gets an instance of the database directory.
	 * 
	 * @return The database directory.
	 */
	public static final File getDatabaseDirectory() {
		if (_databaseDirectory == null) {
			_databaseDirectory = new File(ApplicationBase.getDataDirectory(), _databaseDirectoryName);
		}
		return _databaseDirectory;
	}
	
	/**
	 * Gets an instance of the launch widget directory.
	 * 
	 * @return The launch widget directory.
	 */
	public static final File getLaunchWidgetDirectory() {
		if (_launchWidgetDirectory == null) {
			_launchWidgetDirectory = new File(ApplicationBase.getDataDirectory(), _launchWidgetDirectoryName);
		}
		return _launchWidgetDirectory;
	}
	
	/**
	 * Gets an instance of the directory for putting launch widget work files.
	 * 
	 * @return The working directory.
	 */
	public static final File getLaunchWidgetWorkingDirectory() {
		if (_launchWidgetWorkingDirectory == null) {
			// Nested under the launch widget directory, unlike the top-level working directory
			// that shares the name "Work".
			_launchWidgetWorkingDirectory = new File(getLaunchWidgetDirectory(), _workingDirectoryName);
		}
		return _launchWidgetWorkingDirectory;
	}
	
	/**
	 * Gets an instance of the launch widget requests directory.
	 * 
	 * @return The launch widget requests directory.
	 */
	public static final File getLaunchWidgetRequestsDirectory() {
		if (_launchWidgetRequestsDirectory == null) {
			_launchWidgetRequestsDirectory = new File(getLaunchWidgetDirectory(), _requestsDirectoryName);
		}
		return _launchWidgetRequestsDirectory;
	}
	
	/**
	 * Gets an instance of the directory for putting work files.
	 * 
	 * @return The working directory.
	 */
	public static final File getWorkingDirectory() {
		if (_workingDirectory == null) {
			_workingDirectory = new File(ApplicationBase.getDataDirectory(), _workingDirectoryName);
		}
		return _workingDirectory;
	}
	
	/**
	 * Gets the directory that message queue files are contained within.
	 * 
	 * @return The notification queues directory.
	 */
	public static final File getNotificationQueuesDirectory() {
		if (_notificationQueuesDirectory == null) {
			_notificationQueuesDirectory = new File(ApplicationBase.getDataDirectory(), _notificationQueuesDirectoryName);
		}
		return _notificationQueuesDirectory;
	}
	
	/**
	 * Gets all reference data update files, both resource and database
	 * 
	 * @return Gets a list of all reference data files.
	 */
	public static List<VersionedFileName> getReferenceUpdateFiles() {
		ArrayList<VersionedFileName> files = new ArrayList<VersionedFileName>();

		// Resource files come first, then database files. VersionedFileName records no type, so
		// equal names from the two directories cannot be told apart in the result.
		getVersionedFileNames(files, getResourceDirectory());
		getVersionedFileNames(files, getDatabaseDirectory());

		return files;
	}
	
	/**
	 * Gets a list of versioned file names for all versioned files within the
	 * specified directory.
	 * 
	 * @param files
	 *            List where the results will be stored
	 * @param directory
	 *            Directory to search
	 */
	private static void getVersionedFileNames(List<VersionedFileName> files, File directory) {
		// Files without a valid versioned name, such as "notes.txt", are skipped without any log
		// entry.
		for (File file : FileUtility.getFiles(directory)) {
			if (ResourceFileManager.isValidVersionedFileName(file)) {
				files.add(ResourceFileManager.getVersionedFileName(file.getName()));
			}
		}
	}
	
	/**
	 * Get the details for all reference data files: resource, database and
	 * launch widget
	 * 
	 * @return Gets a list of all reference data files.
	 */
	public static List<ReferenceFileDetails> getReferenceFileDetails () {
		ArrayList<ReferenceFileDetails> files = new ArrayList<>();
		
		// Results are ordered resource, database, then launch widget files, each tagged with its
		// FileType.
		getReferenceFileDetails(files, getResourceDirectory(), FileType.Resource);
		getReferenceFileDetails(files, getDatabaseDirectory(), FileType.Database);
		getReferenceFileDetails(files, getLaunchWidgetDirectory(), FileType.LaunchWidget);
		
		return files;
	}
	
	/**
	 * Build a list of ReferenceFileDetails for all files in the given directory
	 * 
	 * @param files List of ReferenceFileDetails to add to
	 * @param directory The directory to search
	 * @param type The file type for DataRef
	 */
	private static void getReferenceFileDetails(List<ReferenceFileDetails> files, File directory, FileType type) {
		for (File file : FileUtility.getFiles(directory)) {
			if (ResourceFileManager.isValidVersionedFileName(file)) { files.add(ResourceFileManager.getRefFileDetails(file, type)); }
		}
	}

	/**
	 * Get file details for the given versioned file name
	 * 
	 * @param file The actual file to query
	 * @param type The type of file from DataRef
	 * @return A ReferenceFileDetails for the file
	 */
	public static ReferenceFileDetails getReferenceFileDetails (File file, FileType type) {
		return ResourceFileManager.getRefFileDetails(file, type);
	}

	/**
	 * Gets the details for the specified file name.
	 * 
	 * @param fileName
	 *            File to get the details for
	 * @param type
	 *            Type of file to look for
	 * @return The details of the specified file.
	 * @throws FileNotFoundException
	 * 		Thrown if the file could not be located
	 */
	public static ReferenceFileDetails getReferenceFileDetails (String fileName, FileType type) throws FileNotFoundException {
		File file = null;

		// Any type other than Resource or Database, including null, is looked up as a launch
		// widget file.
		if (type == FileType.Resource) {
			file = getResourceFileName(fileName);
		} else if (type == FileType.Database) {
			file = getDatabaseFileName(fileName);
		} else {
			file = getLaunchWidgetFileName(fileName);
		}

		return ResourceFileManager.getRefFileDetails(file, type);
	}

	/**
	 * Gets the details for the supplied file
	 * 
	 * @param file
	 *            The file to get details on
	 * @param type
	 *            The type of file to look for
	 * @return The files details
	 */
	private static ReferenceFileDetails getRefFileDetails(File file, FileType type) {
		String extension = FileUtility.getExtension(file);
		String nameWithoutExtension = FileUtility.getNameWithoutExtension(file);
		String verString = StringUtility.substringAfterLast(nameWithoutExtension, _extensionDelimiter);
		// Same split as getVersionedFileName: the text after the last dot of the extensionless
		// name is the version, and what precedes it is rejoined with the extension.
		String fileNameWithoutVersion = StringUtility.concat(StringUtility.substringBeforeLast(nameWithoutExtension, _extensionDelimiter), extension);
		ReferenceFileDetails referenceFile = new ReferenceFileDetails();
		referenceFile.setFileName(fileNameWithoutVersion);
		referenceFile.setVersion(verString);
		referenceFile.setFileType(type);
		// File.lastModified returns 0 for a missing file, which gives a DateTime at the epoch
		// rather than an error.
		referenceFile.setLastModifiedAt(new DateTime(file.lastModified()));
		
		return referenceFile;
	}

	/**
	 * Gets all resource files.
	 * 
	 * @return Gets a list of all resource files.
	 */
	public static List<ReferenceUpdateFile> getResourceFiles() {
		File workingDirectory = getResourceDirectory();
		Collection<File> files = FileUtility.getFiles(workingDirectory);
		// Capacity covers every file in the directory, including those skipped for failing the
		// versioned name check.
		List<ReferenceUpdateFile> referenceFiles = new ArrayList<ReferenceUpdateFile>(files.size());

		for (File file : files) {
			if (ResourceFileManager.isValidVersionedFileName(file)) {
				referenceFiles.add(getReferenceUpdateFile(file, FileType.Resource));
			}
		}

		return referenceFiles;
	}

	/**
	 * Gets all database files.
	 * 
	 * @return Gets all database files.
	 */
	public static List<ReferenceUpdateFile> getDatabaseFiles() {
		File workingDirectory = getDatabaseDirectory();
		Collection<File> files = FileUtility.getFiles(workingDirectory);
		List<ReferenceUpdateFile> referenceFiles = new ArrayList<ReferenceUpdateFile>(files.size());

		for (File file : files) {
			if (ResourceFileManager.isValidVersionedFileName(file)) {
				referenceFiles.add(getReferenceUpdateFile(file, FileType.Database));
			}
		}

		return referenceFiles;
	}

	/**
	 * Gets all widget files
	 * 
	 * @return All widget files currently held by first touch
	 */
	public static List<ReferenceUpdateFile> getLaunchWidgetFiles() {
		File workingDirectory = getLaunchWidgetDirectory();
		Collection<File> files = FileUtility.getFiles(workingDirectory);
		List<ReferenceUpdateFile> referenceFiles = new ArrayList<ReferenceUpdateFile>(files.size());

		for (File file : files) {
			if (ResourceFileManager.isValidVersionedFileName(file)) {
				referenceFiles.add(getReferenceUpdateFile(file, FileType.LaunchWidget));
			}
		}

		return referenceFiles;
	}

	/**
	 * Gets the actual resource file for the specified reference file
	 * 
	 * @param referenceFile
	 *            The reference file to retrieve the actual file name for.
	 * @return The actual resource file for the specified reference file.
	 * @throws FileNotFoundException
	 *             Raised when specified file cannot be found.
	 */
	public static File getResourceFileName(ReferenceUpdateFile referenceFile) throws FileNotFoundException {
		String fileName = referenceFile.getFileName();

		if (!ResourceFileManager.resourceExists(fileName)) {
			EventLog.addLogEntry(_tag, LogSeverity.Error, "ResourceFileManager: Unable to find requested file " + fileName);
			throw new FileNotFoundException(
					ApplicationBase.getGlobalContext().getString(R.string.utilities_resource_file_could_not_be_found,
							fileName));
		}

		// The versioned name comes from the resource cache, but it is resolved against the
		// reference file's own parent directory rather than the resource directory.
		return new File(referenceFile.getParentDir(), getResourceFileList().get(
				fileName.toLowerCase(Locale.getDefault())));
	}

	/**
	 * Gets the actual resource file for the specified reference file
	 * 
	 * @param referenceFile
	 *            The reference file to retrieve the actual file name for.
	 * @return The actual resource file for the specified reference file.
	 * @throws FileNotFoundException
	 *             Raised when specified file cannot be found.
	 */
	public static File getResourceFileName(String referenceFile) throws FileNotFoundException {
		String fileName = referenceFile;

		if (!ResourceFileManager.resourceExists(fileName)) {
			EventLog.addLogEntry(_tag, LogSeverity.Error, "ResourceFileManager: Unable to find requested file " + fileName);
			throw new FileNotFoundException(
					ApplicationBase.getGlobalContext().getString(R.string.utilities_resource_file_could_not_be_found,
							fileName));
		}

		// The existence check above guarantees the cache holds this key at the time of the check.
		// The cached value is the versioned name on disk.
		return new File(getResourceDirectory(), getResourceFileList().get(fileName.toLowerCase(Locale.getDefault())));
	}

	/**
	 * Gets the unversioned path of a reference file
	 * 
	 * @param fileName
	 *            The filename to get a path for
	 * @return The unversioned file path
	 */
	public static File getResourceFilePath(String fileName) {
		return new File(getResourceDirectory(), fileName);
	}

	/**
	 * Gets the unversioned path of a reference file
	 * 
	 * @param fileName
	 *            The filename to get a path for
	 * @return The unversioned file path
	 */
	public static File getDatabaseFilePath(String fileName) {
		return new File(getDatabaseDirectory(), fileName);
	}

	/**
	 * Gets the unversioned path of a reference file
	 * 
	 * @param fileName
	 *            The filename to get a path for
	 * @return The unversioned file path
	 */
	public static File getLaunchWidgetFilePath(String fileName) {
		return new File(getLaunchWidgetDirectory(), fileName);
	}

	/**
	 * Gets the version of the specified file
	 * 
	 * @param fileName
	 *            Filename to get version for.
	 * @return The version of the specified file.
	 * @throws FileNotFoundException
	 *             Thrown if the file could not be found.
	 */
	public static String getResourceFileVersion(String fileName) throws FileNotFoundException {
		return getResourceFileVersion(fileName, getResourceDirectory());
	}

	/**
	 * Gets the version of the specified file
	 * 
	 * @param fileName
	 *            Filename to get version for.
	 * @return The version of the specified file.
	 * @throws FileNotFoundException
	 *             Thrown if the file could not be found.
	 */
	public static String getDatabaseFileVersion(String fileName) throws FileNotFoundException {
		return getResourceFileVersion(fileName, getDatabaseDirectory());
	}

	/**
	 * Gets the version of the specified file
	 * 
	 * @param fileName
	 *            Filename to get version for.
	 * @return The version of the specified file.
	 * @throws FileNotFoundException
	 *             Thrown if the file could not be found.
	 */
	public static String getLaunchWidgetFileVersion(String fileName) throws FileNotFoundException {
		return getResourceFileVersion(fileName, getLaunchWidgetDirectory());
	}

	/**
	 * Gets the version of the specified file within the given directory
	 * 
	 * @param fileName
	 *            Unversioned filename to get version for.
	 * @param directory
	 *            The directory to search
	 * @return The version of the specified file.
	 * @throws FileNotFoundException
	 *             Thrown if exactly one matching file could not be found.
	 */
	private static String getResourceFileVersion(String fileName, File directory) throws FileNotFoundException {
		String nameWithoutExtension = FileUtility.getNameWithoutExtension(fileName);
		String extension = FileUtility.getExtension(fileName);

		File[] files = directory
				.listFiles(new WildcardFileFilter(String.format("%1$s.????????%2$s", nameWithoutExtension, extension)));

		// Null from listFiles means the directory is missing or unreadable. Several versions of
		// the same file are treated the same as none.
		if (files == null || files.length != 1) {
			EventLog.addLogEntry(_tag, LogSeverity.Error, "ResourceFileManager: Unable to find requested file " + fileName);
			throw new FileNotFoundException(
					ApplicationBase.getGlobalContext().getString(R.string.utilities_resource_file_could_not_be_found,
							fileName));
		}

		return getVersionFromVersionedFileName(files[0].getName());
	}

	/**
	 * Gets the version of the versioned file name
	 * 
	 * For example, passing in foo.01010101.bar return 01010101
	 * 
	 * @param fileName
	 *            The versioned file name to get the version for
	 * @return The version attached to the versioned file name
	 */
	public static String getVersionFromVersionedFileName(String fileName) {

		String fileNameWithoutExtension = FileUtility.getNameWithoutExtension(fileName);

		return StringUtility.substringAfterLast(fileNameWithoutExtension, _extensionDelimiter);
	}

	/**
	 * Gets the file name without its version
	 * 
	 * For example, passing in foo.01010101.bar returns foo.bar
	 * 
	 * @param fileName
	 *            The versioned filename to get the file part.
	 * @return The file part of the versioned file name
	 */
	public static String getFileNameWithoutVersion(String fileName) {
		// Invalid names are rejected here. getVersionFromVersionedFileName, by contrast, returns
		// whatever follows the last dot of the name without its extension, without checking.
		if (!isValidVersionedFileName(fileName)) {
			throw new IllegalArgumentException(String.format("%1$s is not a valid versioned file name", fileName));
		}

		String extension = FileUtility.getExtension(fileName);

		String fileNameWithoutVersion = StringUtility.concat(
				StringUtility.substringBeforeLast(FileUtility.getNameWithoutExtension(fileName), _extensionDelimiter),
				extension);
		return fileNameWithoutVersion;
	}

	/**
	 * Adds a version to an unversioned file name
	 * 
	 * For example, passing in foo.bar and 01010101 returns foo.01010101.bar
	 * 
	 * @param fileName
	 *            The filename without a version to add a version to
	 * @param version
	 *            The version to add
	 * @return A new, version filename
	 */
	public static String getVersionedFilename(String fileName, String version) {
		// A name that already carries an eight-character version is refused, so "a.12345678.txt"
		// cannot be versioned twice. "report.final.txt" is accepted only because "final" is not
		// eight characters long.
		if (isValidVersionedFileName(fileName)) {
			throw new IllegalArgumentException(String.format("%1$s is already a valid versioned file name", fileName));
		}
		String extension = FileUtility.getExtension(fileName);
		// The extension is appended directly after the version, so the result has the form
		// "foo.01010101.bar" only if getExtension keeps the leading dot.
		String versionedFileName = StringUtility.concat(FileUtility.getNameWithoutExtension(fileName), Character.toString(_extensionDelimiter), version, extension);
		return versionedFileName;
	}

	/**
	 * Gets the actual resource file for the image resource file requested.
	 * 
	 * If the filename has no extension a search for the file name with any of
	 * the supported image format is performed. If a file extension is supplied
	 * only this extension type will be searched for.
	 * 
	 * @param fileName
	 *            The reference file to retrieve the actual file name for.
	 * @return The actual resource file name for the reference.
	 * @throws FileNotFoundException
	 *             Raised when specified file cannot be found.
	 */
	public static File getImageResourceFileName(String fileName) throws FileNotFoundException {

		File fileNameFound = null;

		// An explicit extension limits the search to that one name, even if it is not one of the
		// supported image types.
		if (FileUtility.hasExtension(fileName)) {
			if (resourceExists(fileName)) {
				fileNameFound = new File(getResourceDirectory(), getResourceFileList().get(
						fileName.toLowerCase(Locale.getDefault())));
			}
		} else {
			// Without an extension, the supported types are tried in array order (png, gif, jpg,
			// bmp) and the first one present wins. A png therefore shadows a jpg with the same
			// base name.
			for (int imageTypeCount = 0; imageTypeCount < _supportedImageTypes.length; imageTypeCount++) {
				String testFileName = FileUtility.changeExtension(fileName, _supportedImageTypes[imageTypeCount]);
				if (resourceExists(testFileName)) {
					fileNameFound = new File(getResourceDirectory(), getResourceFileList().get(
							testFileName.toLowerCase(Locale.getDefault())));
					break;
				}
			}
		}

		if (fileNameFound == null) {
			EventLog.addLogEntry(_tag, LogSeverity.Error, "ResourceFileManager: Unable to find requested file " + fileName);
			throw new FileNotFoundException(
					ApplicationBase.getGlobalContext().getString(R.string.utilities_resource_file_could_not_be_found,
							fileName));
		}

		return fileNameFound;
	}

	/**
	 * Gets the actual database file for the specified database file
	 * 
	 * @param databaseFileName
	 *            The database file to retrieve the actual file name for.
	 * @return The actual resource file for the specified database file.
	 * @throws FileNotFoundException
	 *             Raised when specified file cannot be found.
	 */
	public static File getDatabaseFileName(String databaseFileName) throws FileNotFoundException {
		// The existence check accepts any number of versions, so several versions pass here and
		// are only rejected by getResourceFile.
		if (!databaseExists(databaseFileName)) {
			EventLog.addLogEntry(_tag, LogSeverity.Error, "ResourceFileManager: Unable to find requested database " + databaseFileName);
			throw new FileNotFoundException(
					ApplicationBase.getGlobalContext().getString(R.string.utilities_database_file_could_not_be_found,
							databaseFileName));
		}

		return getResourceFile(databaseFileName, getDatabaseDirectory());
	}

	/**
	 * Gets the actual launch widget file for the specified widget file
	 * 
	 * @param launchWidgetFileName
	 *            The widget file to retrieve the actual file name for.
	 * @return The actual widget file for the specified widget file.
	 * @throws FileNotFoundException
	 *             Raised when specified file cannot be found.
	 */
	public static File getLaunchWidgetFileName(String launchWidgetFileName) throws FileNotFoundException {
		if (!launchWidgetExists(launchWidgetFileName)) {
			EventLog.addLogEntry(_tag, LogSeverity.Error, "ResourceFileManager: Unable to find requested launch widget " + launchWidgetFileName);
			throw new FileNotFoundException(
					ApplicationBase.getGlobalContext().getString(R.string.utilities_launch_widget_file_could_not_be_found,
							launchWidgetFileName));
		}

		return getResourceFile(launchWidgetFileName, getLaunchWidgetDirectory());
	}

	/**
	 * Checks to see if a resource exists
	 * 
	 * @param fileName
	 *            The file name of the resource to check
	 * @return True if the resource exists, false otherwise
	 */
	public static boolean resourceExists(String fileName) {
		// Only the cache is consulted. A file added to or removed from the resource directory is
		// not seen until refreshResourceFileList runs.
		return getResourceFileList().containsKey(fileName.toLowerCase(Locale.getDefault()));
	}

	/**
	 * Checks to see if an image resource exists.
	 * 
	 * If a file name with no extension is provided then the check will look
	 * through all the supported image types. If the filename contains an
	 * extension check only for the file with that extension.
	 * 
	 * @param fileName
	 *            The file name of the image file to check
	 * @return True if the image resource exists, false otherwise.
	 */
	public static boolean imageExists(String fileName) {

		boolean imageExists = false;

		// Uses the same rule and order as getImageResourceFileName, so a true result here means
		// that method will find a file while the cache is unchanged.
		if (FileUtility.hasExtension(fileName)) {
			imageExists = resourceExists(fileName);
		} else {
			for (int imageTypeCount = 0; imageTypeCount < _supportedImageTypes.length; imageTypeCount++) {
				String testFileName = FileUtility.changeExtension(fileName, _supportedImageTypes[imageTypeCount]);

				imageExists = resourceExists(testFileName);

				if (imageExists) {
					break;
				}
			}
		}
		return imageExists;
	}

	/**
	 * Checks to see if a database exists
	 * 
	 * @param fileName
	 *            The file name of the resource to check
	 * @return True if the resource exists, false otherwise
	 */
	public static boolean databaseExists(String fileName) {
		return exists(fileName, getDatabaseDirectory());
	}

	/**
	 * Checks to see if a first touch launch widget exists on the device
	 * 
	 * @param fileName
	 *            The name of the launch widget to check
	 * @return True if the widget exists, false otherwise
	 */
	public static boolean launchWidgetExists(String fileName) {
		return exists(fileName, getLaunchWidgetDirectory());
	}

	/**
	 * Ensures necessary directories are created within the application space.
	 * 
	 * @throws CouldNotCreateDirectoryStructureException
	 *             Thrown if a directory structure could not be created.
	 */
	public static void ensureDirectories() throws CouldNotCreateDirectoryStructureException {
		// Only these three directories are created. The notification queue and launch widget
		// directories are not made here.
		createDirectory(getDatabaseDirectory());
		createDirectory(getResourceDirectory());
		createDirectory(getWorkingDirectory());
	}

	/**
	 * Creates a directory. Throws an exception if directory cannot be created.
	 * 
	 * @param directory
	 *            Directory to be created.
	 * @throws CouldNotCreateDirectoryStructureException
	 *             Thrown if directory cannot be created.
	 */
	private static void createDirectory(File directory) throws CouldNotCreateDirectoryStructureException {
		// exists is also true for a plain file with this name, which then passes without error.
		if (!directory.exists()) {
			// mkdir creates one level only, so the application data directory must already exist.
			if (!directory.mkdir()) {
				EventLog.addLogEntry(_tag, LogSeverity.Error, "ResourceFileManager: Unable to create directory " + directory.getPath());

				throw new CouldNotCreateDirectoryStructureException(ApplicationBase.getGlobalContext().getString(
						R.string.utilities_couldNotCreateDirectory, directory.getPath()));
			}
		}
	}

	/**
	 * Checks to see if a file exists
	 * 
	 * @param fileName
	 *            The unversioned file name of the file to check
	 * @param searchDirectory
	 *            The directory to search
	 * @return True if the file exists, false otherwise
	 */
	private static boolean exists(String fileName, File searchDirectory) {
		String nameOfFileWithoutExtension = FileUtility.getNameWithoutExtension(fileName);
		String extension = FileUtility.getExtension(fileName);
		// The pattern has no dot before the extension, so it matches only when getExtension
		// returns the extension with its leading dot. Any number of matches counts here. This can
		// therefore be true while getResourceFile still throws because two versions are present.
		File[] files = searchDirectory.listFiles(
				new WildcardFileFilter(String.format("%1$s.????????%2$s", nameOfFileWithoutExtension, extension)));
		return files != null && files.length > 0;
	}

	/**
	 * Checks to see if the specified file name is a versioned file name, i.e.
	 * it has at least three period separated parts and an 8 character version
	 * before the extension.
	 * 
	 * @param file
	 *            The file to check.
	 * @return True if the file name is valid, false otherwise.
	 */
	public static boolean isValidVersionedFileName(File file) {
		return isValidVersionedFileName(file.getName());
	}

	/**
	 * Checks to see if the specified file name is a versioned file name, i.e.
	 * it has at least three period separated parts and an 8 character version
	 * before the extension.
	 * 
	 * @param fileName
	 *            The file name to check.
	 * @return True if the file name is valid, false otherwise.
	 */
	public static boolean isValidVersionedFileName(String fileName) {
		boolean valid = false;
		// split takes a regular expression, hence the escaped dot. Trailing empty parts are
		// dropped, so "foo.01010101.bar" gives three parts but "foo.01010101." gives only two and
		// is rejected.
		String[] fileNameParts = fileName.split(_extensionDelimiterRegEx);

		if (fileNameParts.length >= 3) {
			valid = validateVersionOfFileName(fileName);
		}

		return valid;
	}

	/**
	 * Converts the versioned file name into a versioned file name object
	 * 
	 * @param versionedFileName
	 *            The versioned to convert
	 * @return An object representing the versioned file name, fully split out.
	 */
	private static VersionedFileName getVersionedFileName(String versionedFileName) {
		String extension = FileUtility.getExtension(versionedFileName);
		String nameWithoutExtension = FileUtility.getNameWithoutExtension(versionedFileName);
		String verString = StringUtility.substringAfterLast(nameWithoutExtension, _extensionDelimiter);
		// For "foo.01010101.bar" the name without extension is "foo.01010101". The version is
		// "01010101", and the unversioned name is "foo" joined to the extension, giving "foo.bar".
		String fileNameWithoutVersion = StringUtility.concat(StringUtility.substringBeforeLast(nameWithoutExtension, _extensionDelimiter), extension);
		VersionedFileName fileName = new VersionedFileName();
		fileName.setFileName(fileNameWithoutVersion);
		fileName.setVersion(verString);
		return fileName;
	}

	/**
	 * Gets a reference update file from the specified file.
	 * 
	 * @param file
	 *            The file to be converted into a reference update file.
	 * @param fileType
	 *            The file type.
	 * @return A reference update file object.
	 */
	private static ReferenceUpdateFile getReferenceUpdateFile(File file, FileType fileType) {
		String fileName = file.getName();
		String extension = FileUtility.getExtension(fileName);
		String nameWithoutExtension = FileUtility.getNameWithoutExtension(fileName);
		String verString = StringUtility.substringAfterLast(nameWithoutExtension, _extensionDelimiter);
		String fileNameWithoutVersion = StringUtility.concat(StringUtility.substringBeforeLast(nameWithoutExtension, _extensionDelimiter), extension);
		ReferenceUpdateFile referenceFile = new ReferenceUpdateFile();
		referenceFile.setFileName(fileNameWithoutVersion);
		referenceFile.setVersion(verString);
		referenceFile.setFileType(fileType);
		referenceFile.setParentDir(file.getParentFile());
		return referenceFile;
	}

	/**
	 * Validates the version of the file, i.e. it should be 8 characters long.
	 * 
	 * @param fileName
	 *            The versioned file name to check.
	 * @return True if the version is of the right length, false otherwise.
	 */
	private static boolean validateVersionOfFileName(String fileName) {
		boolean validFileName = false;
		String fileNameWithoutExtension = FileUtility.getNameWithoutExtension(fileName);
		String verString = StringUtility.substringAfterLast(fileNameWithoutExtension, _extensionDelimiter);

		// Only the length is checked, not the characters. Any eight characters between the last
		// two dots count as a version.
		if (verString.length() == _versionLength) {
			validFileName = true;
		}

		return validFileName;
	}

	/**
	 * Gets the resource file from the given directory, this may throw an
	 * exception if more or less than 1 file exists
	 * 
	 * @param filename
	 *            The filename to get
	 * @param directory
	 *            The directory to search
	 * @return The file from the directory
	 * @throws FileNotFoundException
	 * 		Thrown if the file is not found
	 */
	private static File getResourceFile(String filename, File directory) throws FileNotFoundException {
		String nameWithoutExtension = FileUtility.getNameWithoutExtension(filename);
		String extension = FileUtility.getExtension(filename);

		File[] files = directory
				.listFiles(new WildcardFileFilter(String.format("%1$s.????????%2$s", nameWithoutExtension, extension)));

		File foundDatabase = null;
		int fileCount = 0;

		// Each wildcard match is checked again, and exactly one valid versioned file must remain.
		// Both none and several end in FileNotFoundException.
		for (File file : files) {
			if (isValidVersionedFileName(file)) {
				fileCount++;
				foundDatabase = file;
			}
		}

		if (fileCount != 1) {
			throw new FileNotFoundException(
					ApplicationBase
							.getGlobalContext()
							.getString(R.string.utilities_multiple_versions_of_file_exist, filename));
		}

		return foundDatabase;
	}

	/**
	 * Gets a working resource file.
	 * 
	 * @param fileName
	 *            File to get.
	 * @return File that has been retrieved.
	 * @throws FileNotFoundException
	 *             Thrown if the file does not exist.
	 */
	public static File getWorkingResourceFileName(String fileName) throws FileNotFoundException {
		// Working files are addressed by their plain name. No version suffix, wildcard search or
		// cache is involved.
		File workingResourceFile = new File(getWorkingDirectory(), fileName);

		if (!workingResourceFile.exists()) {
			EventLog.addLogEntry(LogSeverity.Error, "Asked for working resource file " + fileName
					+ " from dir " + getWorkingDirectory() + " but it does not exist");
			throw new FileNotFoundException(
					ApplicationBase.getGlobalContext().getString(
							R.string.utilities_working_file_does_not_exist, fileName));
		}
		return workingResourceFile;
	}

	/**
	 * Gets the resource file list. Cache is initialized if it's not there.
	 * 
	 * @return The resource file list.
	 */
	private static TreeMap<String, String> getResourceFileList() {
		// The lock covers only the lazy build and the swap. Callers read the returned map after
		// the lock is released.
		synchronized (_lockObject) {
			if (_resourceFileListCache == null) {
				updateResourceFileList();
			}
			return _resourceFileListCache;
		}
	}

	/**
	 * Updates the resource file list cache.
	 */
	public static void refreshResourceFileList() {
		// Forces a rebuild even when a cache exists. Call it after files in the resource directory
		// change.
		synchronized (_lockObject) {
			updateResourceFileList();
		}
	}

	/**
	 * Updates the list of resource files.
	 */
	private static void updateResourceFileList() {
		// A new map is built rather than the old one cleared. A caller that already holds the
		// previous map from getResourceFileList keeps a complete, unchanged list while this runs.
		_resourceFileListCache = new TreeMap<String, String>();

		// listFiles returns null when the directory does not exist or cannot be read. The cache
		// then stays empty and every resource lookup reports the file as missing.
		File[] files = getResourceDirectory().listFiles();

		if (files != null) {
			for (File file : files) {
				if (isValidVersionedFileName(file)) {
					String nameWithoutExtension = FileUtility.getNameWithoutExtension(file.getName());
					String extension = FileUtility.getExtension(file.getName());
					String fileNameWithoutVersion = StringUtility.concat(
							StringUtility.substringBeforeLast(nameWithoutExtension, _extensionDelimiter), extension);
					// Keys are the unversioned names lowercased with the default locale, and
					// values are the real versioned names, so "Logo.12345678.PNG" is stored under
					// "logo.png". Every lookup must lowercase the same way. If two versions of one
					// file exist, whichever listFiles returns last wins, and listFiles gives no
					// ordering guarantee.
					_resourceFileListCache.put(fileNameWithoutVersion.toLowerCase(Locale.getDefault()), file.getName());
				}
			}
		}
	}
}
