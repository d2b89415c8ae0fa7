/*
 * Declares no methods, so callers have nothing here to invoke.
 */
package com.jalretra.gttirepressure.base.retrofit;

public interface ApiService {
}
