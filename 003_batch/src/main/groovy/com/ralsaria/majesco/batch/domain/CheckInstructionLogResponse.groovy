/*
 * Value object holding three strings, compared, hashed and printed by field.
 */
package com.ralsaria.majesco.batch.domain

import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString
import groovy.transform.TupleConstructor

/**
 * Constructor arguments follow the declared field order, and trailing arguments left out stay
 * null.
 */
@TupleConstructor
@EqualsAndHashCode
@ToString
class CheckInstructionLogResponse {
    String responseType
    String batchAction
    String instructionSeqNo
}
