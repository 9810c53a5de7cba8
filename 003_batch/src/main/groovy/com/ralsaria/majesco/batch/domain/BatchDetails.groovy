/*
 * Holds one batch run's identifiers, type, end reason and execution times as strings, with
 * generated constructor, equality and toString.
 */
package com.ralsaria.majesco.batch.domain

import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString
import groovy.transform.TupleConstructor

@TupleConstructor
@ToString()
@EqualsAndHashCode()
class BatchDetails {
    /**
     * Field order sets the positional constructor's argument order, so reordering these fields
     * changes what existing calls assign.
     */
    String batchEndReason
    String batchNo
    String batchRevNo
    String batchType
    String execStartTime
    String execEndTime
}
