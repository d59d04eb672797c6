/*
 * Payload formats a task can declare; they are sent and parsed by constant name.
 */
package com.renvaro.services.taskqueue;

public enum TaskDataFormat { Xml, Json }
