/*
 * Runs the billing batch repeatedly, one business date per pass. The arguments are validated
 * first. While AgeDataUtil.continueBatch reports that the end date is still ahead, each pass sends
 * a start email, runs the Spring batch application in-process, reads the outcome back from the
 * database and emails it as an end report.
 */
package com.ralsaria.majesco.batch.agedata

import com.ralsaria.majesco.batch.ShelterMajescoBillingBatchApplication
import com.ralsaria.majesco.batch.agedata.model.AgeDataInput
import com.ralsaria.majesco.batch.agedata.model.BatchEvalData

import org.springframework.boot.SpringApplication

/**
 * Runs the billing batch once per business date until the given end business date is reached.
 */
class AgeDataRunner {

	public static void main(String... args) {

		println '==== THE START ===='
		AgeDataInput input = AgeDataUtil.validate(args)
		while (AgeDataUtil.continueBatch(input)) {
			//send email with custom data for start of batch
			new EmailUtil().sendEmail(input.env, input.emailTo, 'BATCH START', new BatchEvalData(0, 0, 0, 0, [], '', '', '', '', '', input.runningNextBusinessDate))
			// Unlike the application's own main, this does not call System.exit, so the loop can
			// go on. The profile properties set by continueBatch apply to this run.
			SpringApplication.exit(SpringApplication.run(ShelterMajescoBillingBatchApplication, args))

			//evaluate batch
			BatchEvalData batchEvalData = new BatchEvaluator().evaluateBatch(input.env)
			// The evaluation query does not carry the date, so the date this pass ran with is
			// attached before mailing.
			batchEvalData.otherInfo = input.runningNextBusinessDate //set the otherInfo which is the Business Date that ran
			//call email utility to send email
			new EmailUtil().sendEmail(input.env, input.emailTo, 'BATCH END', batchEvalData)
		}
		println '==== THE END ===='
	}
}
