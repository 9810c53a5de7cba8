/*
 * Builds and sends one batch-status email. sendEmail gets a MIME message from EmailManager, sets
 * the fixed sender and copy address, and builds a subject from the environment and the next
 * business date taken from otherInfo. For any notice other than a start notice, it adds the failed
 * count to the subject and uses getBody for the text. getBody turns the counts, batch timing and
 * failed tasks of BatchEvalData into plain text.
 */
package com.ralsaria.majesco.batch.agedata

import com.ralsaria.majesco.batch.agedata.model.BatchEvalData
import com.ralsaria.utils.email.builder.MimeMailMessageBuilder
import com.ralsaria.utils.email.manager.EmailManager
import javax.mail.internet.MimeMessage
import org.springframework.mail.javamail.MimeMessageHelper

class EmailUtil {

    def sendEmail(String env, String emailTo, String subject, BatchEvalData batchEvalData) {
        EmailManager emailManager = new EmailManager()
        MimeMailMessageBuilder emailBuilder = emailManager.createMimeMailMessageBuilder()
        MimeMessage message = emailBuilder.toMimeMessage()
        // Passing true makes the message multipart.
        MimeMessageHelper mimeMessageHelper = new MimeMessageHelper(message, true)
        mimeMessageHelper.setFrom("batch-runner@mail.example")
        mimeMessageHelper.setTo(emailTo)
        mimeMessageHelper.setCc("batch-cc@mail.example")
        // Start notifications carry no job details in the body
        if(subject.contains("BATCH START")) {
            mimeMessageHelper.setSubject(env + ": " + subject + " -- next business date: "+batchEvalData.otherInfo)
            mimeMessageHelper.setText("\n")
        }else {
            // Any subject without the exact, case-sensitive text BATCH START takes this branch,
            // for example "BATCH END".
            mimeMessageHelper.setSubject(env + ": " + subject + " -- next business date: "+batchEvalData.otherInfo+" -- failed count: " + batchEvalData.batchJobsFailed)
            mimeMessageHelper.setText(getBody(batchEvalData))
        }

        return emailManager.send(message)
    }

    String getBody(BatchEvalData batchEvalData) {
        // Writes the data to standard output before the body is built.
        println batchEvalData.toString()
        String body = "failed count = " + batchEvalData.batchJobsFailed + "\n" +
                "completed count = " + batchEvalData.batchJobsCompleted + "\n" +
                "suspended count = " + batchEvalData.batchJobsSuspended + "\n" +
                "total count = " + batchEvalData.batchJobsTotal + "\n"

        body += "\n=== BATCH DETAILS ===\n" +
                "batch number = " + batchEvalData.batchNumber + "\n" +
                "elapsed time in seconds = " + batchEvalData.elapsedTimeSeconds + "\n" +
                "start time = " + batchEvalData.startTime + "\n" +
                "end time = " + batchEvalData.endTime + "\n"

        List failedInfoList = batchEvalData.failedInfoList
        // Adds one line per failed task as name -- description, in list order; an empty list adds
        // nothing.
        failedInfoList.each { failedInfo ->
            body += "\nfailed " + failedInfo.taskName + " -- " + failedInfo.errorDescription + "\n"
        }

        return body
    }

}
