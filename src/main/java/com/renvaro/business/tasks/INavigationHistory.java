/*
 * Marker type for navigation history; storage implementations supply the content.
 */
package com.renvaro.business.tasks;

public interface INavigationHistory {

}
