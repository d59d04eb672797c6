/*
 * Class with no fields or methods; it carries no state.
 */
package com.renvaro.services.identity;

public class FirstTouchClaimSet {
}
