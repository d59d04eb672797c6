/*
 * Four recipient states, Created, Received, Read and Deleted, with ordinals 0 through 3.
 */
package com.renvaro.services.messaging;

public enum MessageRecipientStatus {
    Created
    ,Received
    ,Read
    ,Deleted
}
