/*
 * Value object pairing a response type with batch details; its positional constructor takes them
 * in that order.
 */
package com.ralsaria.majesco.batch.domain

import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString
import groovy.transform.TupleConstructor

@TupleConstructor
@EqualsAndHashCode
@ToString
class BatchCompletedDataResponse {
    String responseType
    BatchDetails batchDetails
}
