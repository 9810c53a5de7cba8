/*
 * Holds the age data runner's arguments in command-line order, plus the next business date that
 * the current pass runs with.
 */
package com.ralsaria.majesco.batch.agedata.model

import groovy.transform.TupleConstructor

@TupleConstructor
class AgeDataInput {

	String env
	String endBusinessDate
	String emailTo
	String applicationName
	String logFolder
	String runningNextBusinessDate
}
