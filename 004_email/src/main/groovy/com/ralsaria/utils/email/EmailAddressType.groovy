/*
 * Names the address fields of a mail message, so address checks can tell which field they are
 * validating.
 */
package com.ralsaria.utils.email

enum EmailAddressType {
    FROM, TO, REPLYTO, CC, BCC
}
