/*
 * Reads the recorded batch outcome for an environment through DataFetchUtil.
 */
package com.ralsaria.majesco.batch.agedata

import com.ralsaria.majesco.batch.agedata.model.BatchEvalData

class BatchEvaluator {

	BatchEvalData evaluateBatch(final String env) {
		DataFetchUtil.getBatchEvalData(env)
	}
}
