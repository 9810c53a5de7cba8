/*
 * Cuts strings down to a maximum length before they are logged, using either the configured length
 * or one passed in, and writes an info line whenever text is actually removed.
 */
package com.ralsaria.billing.utils.logging

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class TruncationProcessor {

    int truncationLength

    static Logger logger = LoggerFactory.getLogger(TruncationProcessor.class)

    String truncate(String stringToTruncate) {
        return truncate(stringToTruncate, truncationLength)
    }

    String truncate(String stringToTruncate, int length) {

        if (stringToTruncate?.length() > length) {
            logger.info("TRUNCATING STRING BEING LOGGED DUE TO LENGTH: " + stringToTruncate?.length())
        }

        // Null input returns null, and a shorter string comes back whole; for example, "abcdef"
        // with length 4 becomes "abcd".
        stringToTruncate?.take(length)
    }

}
