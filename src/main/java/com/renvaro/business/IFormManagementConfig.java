package com.renvaro.business;

import com.renvaro.business.forms.IFormDefinition;
import com.renvaro.business.forms.exceptions.UnknownFormException;

import java.io.File;
import java.io.IOException;

/**
 * This interface will describe how form definitions will be located and loaded
 */
public interface IFormManagementConfig {
  /**
   * Get the form definition file extension appropriate for a new form definition to be created.
   */
  String getFormDefinitionFileExtension();

  /**
   * Load the form definition contained in the file
   *
   * @param file the file that should contain the form definition
   * @throws IOException there were issues reading data from the file
   * @throws UnknownFormException the form could not be found
   */
  IFormDefinition loadFormDefinition(File file) throws IOException, UnknownFormException;
}
