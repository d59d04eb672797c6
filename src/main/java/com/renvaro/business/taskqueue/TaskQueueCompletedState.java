/*
 * Terminal task queue state entered after all delivered tasks have been acknowledged.
 */
package com.renvaro.business.taskqueue;

class TaskQueueCompletedState extends TaskQueueTerminalState {
}
