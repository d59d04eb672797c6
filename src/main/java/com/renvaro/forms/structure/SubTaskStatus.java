/*
 * Progress states of a sub-task, from not started through completed or pre-populated.
 */
package com.renvaro.forms.structure;

public enum SubTaskStatus {
    NotStarted,
    Started,
    Completed,
    PrePopulated
}
