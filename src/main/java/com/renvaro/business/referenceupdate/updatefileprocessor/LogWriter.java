package com.renvaro.business.referenceupdate.updatefileprocessor;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.joda.time.DateTime;

/**
 * Appends timestamped entries in the form "yyyy-MM-dd HH:mm:ss : message". If opening fails, every
 * later write does nothing.
 */
class LogWriter implements Closeable
{
	private FileWriter _logFileStream;
	private boolean _disposed = false;
	
	public LogWriter(File logFile)
	{
		try
		{
	        // Create the log file if necessary.  
			if(!logFile.exists()) 
				logFile.createNewFile();
	        _logFileStream = new FileWriter(logFile, true);
	        writeLogEntry(ApplicationBase.getGlobalContext().getString(R.string.business_opened_log_file));
		}
		catch(Throwable t)// any errors here are not fatal for the process, don't propagate them
		{
		}
	}
	
	public void writeLogEntry(String message)
	{
		try
		{
			if(_logFileStream != null)
			{
				_logFileStream.write(String.format("%1$s : %2$s\n", DateTime.now().toString("yyyy-MM-dd HH:mm:ss"), message));
				// Each entry is flushed at once, so the log survives an abrupt stop.
				_logFileStream.flush();
			}
		}
		catch(Throwable t)// any errors here are not fatal for the process, don't propagate them
		{
		}
	}

	@Override
	public void close() 
	{
		// A second close does nothing, so the closing entry is written at most once.
		if(!_disposed)
		{
			if(_logFileStream != null)
			{
				try {
					writeLogEntry(ApplicationBase.getGlobalContext().getString(R.string.business_closed_log_file));
					_logFileStream.close();
				} catch (IOException e) {
				}
			}
			_disposed = true;
		}
	}
}
