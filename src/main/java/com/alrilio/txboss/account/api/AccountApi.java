/*
 * Declares an interface with no methods, constants or nested types.
 */
package com.alrilio.txboss.account.api;

public interface AccountApi {
}
