/*
 * Holds the job counts, failure details and timing text for one batch run, with a positional
 * constructor and a `toString` that names each field.
 */
package com.ralsaria.majesco.batch.agedata.model

import groovy.transform.ToString

/**
 * Constructor arguments follow the field order below, so reordering fields silently changes which
 * value each positional argument sets.
 */
@groovy.transform.TupleConstructor
@ToString(includeNames = true, includeFields = true)
class BatchEvalData {
	long			batchJobsTotal = 0
	long			batchJobsCompleted = 0
	long			batchJobsFailed = 0
	long			batchJobsSuspended = 0
	List<FailedInfo> failedInfoList
	String			batchNumber
	String			elapsedTimeSeconds
	String			elapsedTimeMinutes
	String			startTime
	String			endTime
	String			otherInfo
}
