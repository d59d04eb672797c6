/*
 * Static helpers for deleting, creating and copying files and directories, reading and writing
 * whole files as text or bytes, listing a directory's files, and splitting or replacing name
 * extensions. The copy, read and write methods stream data through StreamUtility.copy and close
 * their streams in finally blocks. The extension methods find the extension by the last '.' in the
 * name.
 */
package com.renvaro.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;

public final class FileUtility
{
	
	public static boolean delete(File file, boolean recursiveDelete)
	{
		// Children are removed first because File.delete does not remove a non-empty directory.
		// Only the result of the final delete is returned.
		if(file.isDirectory() && recursiveDelete)
		{
			for(File f:file.listFiles())
			{
				delete(f, true);
			}
		}
		return file.delete();
	}

	public static boolean createDirectoryTree(File directory)
	{
		// An existing file is taken to mean its parent directory, so the parent's tree is built
		// instead.
		if(directory.isFile())
		{
			return createDirectoryTree(directory.getParentFile());
		}

		if(directory.exists() == false)
		{
			// Missing ancestors are created first, recursively, because mkdir creates only the
			// last path element.
			if(directory.getParentFile() != null && directory.getParentFile().exists() == false)
			{
				createDirectoryTree(directory.getParentFile());
			}

			return directory.mkdir();
		}
		else
		{
			return true;
		}
	}

	public static void copy(File source, File destination) throws IOException
	{
		if(destination.exists() == false)
		{
			destination.createNewFile();
		}

		InputStream in = null;
		OutputStream out = null;

		try
		{
			in = new FileInputStream(source);
			out = new FileOutputStream(destination);

			StreamUtility.copy(in, out);

		}
		finally
		{
			// Both streams are closed in finally, so the source and destination are released even
			// when the copy throws.
			if(in != null)
			{
				in.close();
			}

			if(out != null)
			{
				out.close();
			}
		}
	}

	public static String getNameWithoutExtension(File file)
	{
		return getNameWithoutExtension(file.getName());
	}

	public static String getNameWithoutExtension(String fileName)
	{
		// A name with no '.' is returned unchanged, for example "README" stays "README".
		return (fileName.indexOf(FileUtility._extensionDelimiter) >= 0) ? StringUtility.substringBeforeLast(fileName, FileUtility._extensionDelimiter) : fileName;
	}

	public static String getExtension(File file)
	{
		return getExtension(file.getName());
	}

	public static String getExtension(String fileName)
	{
		int index = fileName.lastIndexOf(FileUtility._extensionDelimiter);

		if(index < 0)
		{
			return "";
		}

		// The result keeps the leading dot. For example, "archive.tar.gz" gives ".gz", "README"
		// gives "", and ".bashrc" gives the whole name ".bashrc" because its only dot is at index
		// 0.
		return fileName.substring(index);
	}

	public static String readAllText(File file) throws IOException
	{
		Reader in = null;
		StringWriter stringWriter = null;

		try
		{
			in = new FileReader(file);
			stringWriter = new StringWriter();

			StreamUtility.copy(in, stringWriter);

			return stringWriter.toString();
		}
		finally
		{
			if(stringWriter != null)
			{
				stringWriter.close();
			}
			if(in != null)
			{
				in.close();
			}
		}
	}

	public static void writeAllText(File file, String text) throws IOException
	{
		Writer out = null;
		Reader reader = null;

		try
		{
			reader = new StringReader(text);
			out = new FileWriter(file);

			StreamUtility.copy(reader, out);
		}
		finally
		{
			if(out != null)
			{
				out.close();
			}

			if(reader != null)
			{
				reader.close();
			}
		}
	}

	public static byte[] readAllBytes(File file) throws IOException
	{
		InputStream input = null;
		ByteArrayOutputStream outputStream = null;

		try
		{
			input = new FileInputStream(file);
			outputStream = new ByteArrayOutputStream();

			StreamUtility.copy(input, outputStream);
			return outputStream.toByteArray();
		}
		finally
		{
			if(outputStream != null)
			{
				outputStream.close();
			}

			if(input != null)
			{
				input.close();
			}
		}
	}

	public static void writeAllBytes(File file, byte[] data) throws IOException
	{
		OutputStream output = null;
		InputStream reader = null;

		try
		{
			reader = new ByteArrayInputStream(data);
			output = new FileOutputStream(file);

			StreamUtility.copy(reader, output);
		}
		finally
		{
			if(output != null)
			{
				output.close();
			}

			if(reader != null)
			{
				reader.close();
			}
		}
	}

	public static Collection<File> getFiles(File directory)
	{
		Guard.argumentNotNull(directory, "directory");

		ArrayList<File> files = new ArrayList<File>();

		// A directory that does not exist, or a path that names a file, yields an empty list
		// rather than an error.
		if(directory.exists() && directory.isDirectory())
		{
			for(File file : directory.listFiles())
			{
				// Subdirectories are skipped, so only plain files at the top level are returned.
				if(file.isFile())
				{
					files.add(file);
				}
			}
		}

		return files;
	}

	public static Collection<String> getFileNames(File directory)
	{
		Guard.argumentNotNull(directory, "directory");

		ArrayList<String> fileNames = new ArrayList<String>();

		// Applies the same filtering as getFiles, but collects names without paths instead of File
		// objects.
		if(directory.exists() && directory.isDirectory())
		{
			for(File file : directory.listFiles())
			{
				if(file.isFile())
				{
					fileNames.add(file.getName());
				}
			}
		}

		return fileNames;
	}

	public static File changeExtension(File file, String newExtension)
	{
		if(file == null)
		{
			return null;
		}

		// Uses the full path rather than the bare name, so the string overload below has to ignore
		// dots that belong to directory names.
		String fileName = file.getPath();

		fileName = changeExtension(fileName, newExtension);

		return new File(fileName);
	}

	public static String changeExtension(String fileName, String newExtension)
	{
		if(StringUtility.isNullOrEmpty(fileName))
		{
			return null;
		}

		int dotIndex = fileName.lastIndexOf(FileUtility._extensionDelimiter);
		// A dot counts as an extension only if it comes after the last '/' or platform separator.
		// For example, "report.doc" has its dot at 6, past -1, and becomes "report", while
		// "/dir.v2/file" has its dot at 4 before the '/' at 7 and stays whole.
		String fileWithoutExtension = (dotIndex > Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf(File.separatorChar))) ? fileName.substring(0, dotIndex) : fileName;

		// The delimiter is added here, so newExtension is given without a leading dot. For
		// example, "report.doc" with "pdf" becomes "report.pdf".
		return StringUtility.concat(fileWithoutExtension, Character.toString(FileUtility._extensionDelimiter), newExtension);
	}
	
	public static boolean hasExtension(File file)
	{
		return hasExtension(file.getName());
	}

	public static boolean hasExtension(String fileName)
	{
		if(StringUtility.isNullOrEmpty(fileName))
		{
			return false;
		}

		int position = fileName.lastIndexOf(FileUtility._extensionDelimiter);

		// A trailing delimiter with nothing after it does not count as an extension
		return ((position >= 0) && (position != fileName.length() - 1));
	}

	private static final char _extensionDelimiter = '.';
}
