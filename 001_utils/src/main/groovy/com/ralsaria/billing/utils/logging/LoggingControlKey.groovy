/*
 * Declares shared string constants: two key names and the value "hide".
 */
package com.ralsaria.billing.utils.logging

class LoggingControlKey {
    public static final String HIDE_REQUEST_BODY = "hideRequestBody"
    public static final String HIDE_RESPONSE_BODY = "hideResponseBody"
    public static final String HIDE_VALUE = "hide"
}
