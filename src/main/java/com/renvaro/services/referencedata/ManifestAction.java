/*
 * Three constants, Add, Update and Delete, naming a change applied to a manifest item.
 */
package com.renvaro.services.referencedata;

public enum ManifestAction {
	Add,

	Update,

	Delete
}
