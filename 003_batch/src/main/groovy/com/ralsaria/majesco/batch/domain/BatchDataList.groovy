/*
 * Three-string value object for batch end reason, number and revision; equality and hashing
 * compare all three, and positional arguments follow declared order.
 */
package com.ralsaria.majesco.batch.domain

import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString
import groovy.transform.TupleConstructor

    @TupleConstructor
    @EqualsAndHashCode
    @ToString
    public class BatchDataList {
        String batchEndReason
        String batchNo
        String batchRevNo
    }
