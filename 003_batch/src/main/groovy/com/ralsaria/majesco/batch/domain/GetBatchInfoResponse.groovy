/*
 * Value object pairing a response type with a batch data list; the constructor takes them in that
 * order, and equality compares both.
 */
package com.ralsaria.majesco.batch.domain

import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString
import groovy.transform.TupleConstructor

@TupleConstructor
@EqualsAndHashCode
@ToString
class GetBatchInfoResponse {
    String responseType
    BatchDataList batchDataList
}
