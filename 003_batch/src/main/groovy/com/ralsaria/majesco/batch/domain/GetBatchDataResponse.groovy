/*
 * Holds six string fields describing a batch, with generated positional constructor, value-based
 * equals and hashCode, and toString.
 */
package com.ralsaria.majesco.batch.domain

import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString
import groovy.transform.TupleConstructor

/**
 * Positional constructor arguments follow field declaration order, so reordering these fields
 * silently changes existing constructor calls.
 */
@TupleConstructor
@EqualsAndHashCode
@ToString
class GetBatchDataResponse {
    String responseType
    String batchNo
    String batchRevNo
    String batchType
    String execStartTime
    String execEndTime
}
