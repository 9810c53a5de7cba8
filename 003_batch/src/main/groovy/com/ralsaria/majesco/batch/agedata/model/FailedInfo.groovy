/*
 * Records which task failed and why; toString prints both fields with their names.
 */
package com.ralsaria.majesco.batch.agedata.model

import groovy.transform.ToString
import groovy.transform.TupleConstructor

@ToString(includeNames = true, includeFields = true)
@TupleConstructor
public class FailedInfo {

	String taskName
	String errorDescription
}
