/*
 * Three kinds of task change: new, updated or deleted.
 */
package com.renvaro.services.taskqueue;

public enum TaskUpdateStatus
{
  New, Updated, Deleted
}
