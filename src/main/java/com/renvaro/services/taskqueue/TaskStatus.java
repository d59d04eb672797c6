/*
 * Task states that TaskInfo sends and parses by exact constant name, so renaming a constant
 * changes the wire value.
 */
package com.renvaro.services.taskqueue;

public enum TaskStatus {
	New,
	Requested,
	Abandoned
}
