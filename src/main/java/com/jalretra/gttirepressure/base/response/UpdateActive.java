/*
 * Carries one message string as a plain mutable bean with getter and setter.
 */
package com.jalretra.gttirepressure.base.response;

public class UpdateActive {
    String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
