/*
 * Turns parsed SOAP response envelopes from batch web-service calls into batch domain response
 * objects. Each method takes a GPathResult the caller has already parsed, walks a fixed element
 * path under soapBody for one operation, and copies the text values into a constructor or bean.
 * The methods share no state, so they can be called in any order. Turning a GPathResult into a
 * String gives its text, so a missing element yields an empty string rather than null.
 */
package com.ralsaria.majesco.batch.util

import com.ralsaria.majesco.batch.domain.BatchCompletedDataResponse
import com.ralsaria.majesco.batch.domain.BatchDataList
import com.ralsaria.majesco.batch.domain.BatchDetails
import com.ralsaria.majesco.batch.domain.CheckInstructionLogResponse
import com.ralsaria.majesco.batch.domain.GetBatchDataResponse
import com.ralsaria.majesco.batch.domain.GetBatchInfoResponse
import com.ralsaria.majesco.batch.domain.RunBatchResponse

import groovy.util.slurpersupport.GPathResult

import org.springframework.context.annotation.Configuration

@Configuration
public class ResponseProcessor {

    /**
     * Builds a RunBatchResponse from the response type and the instruction sequence number under
     * batchDetails, passed to the constructor in that order.
     */
    public RunBatchResponse processRunBatchResponse(GPathResult soapEnvelope){
        String responseType = soapEnvelope.soapBody.ns2runBatchResponse.return.responseType
        String instructionSeqNo = soapEnvelope.soapBody.ns2runBatchResponse.return.batchDetails.instructionSeqNo
        return new RunBatchResponse(responseType,instructionSeqNo)
    }

    /**
     * The sequence number comes from instructionLog.seqNo here, whereas the run response keeps it
     * under batchDetails.instructionSeqNo; the arguments go in as type, action, sequence number.
     */
    CheckInstructionLogResponse processCheckInstructionLogResponse(GPathResult soapEnvelope){
        String responseType = soapEnvelope.soapBody.ns2checkInstructionLogResponse.return.responseType
        String batchAction = soapEnvelope.soapBody.ns2checkInstructionLogResponse.return.instructionLog.batchAction
        String instructionSeqNo = soapEnvelope.soapBody.ns2checkInstructionLogResponse.return.instructionLog.seqNo
        return new CheckInstructionLogResponse(responseType,batchAction,instructionSeqNo)
    }

    /**
     * All five batch fields come from the single batchDetails element, and the constructor takes
     * them by position, so the argument order must match GetBatchDataResponse.
     */
    GetBatchDataResponse processGetBatchDataResponse(GPathResult soapEnvelope){
        String responseType = soapEnvelope.soapBody.ns2getBatchDataResponse.return.responseType
        String batchNo = soapEnvelope.soapBody.ns2getBatchDataResponse.return.batchDetails.batchNo
        String batchRevNo = soapEnvelope.soapBody.ns2getBatchDataResponse.return.batchDetails.batchRevNo
        String batchType = soapEnvelope.soapBody.ns2getBatchDataResponse.return.batchDetails.batchType
        String execStartTime = soapEnvelope.soapBody.ns2getBatchDataResponse.return.batchDetails.execStartTime
        String execEndTime = soapEnvelope.soapBody.ns2getBatchDataResponse.return.batchDetails.execEndTime
        return new GetBatchDataResponse(responseType, batchNo,batchRevNo,batchType,execStartTime,execEndTime)
    }

    BatchCompletedDataResponse processGetBatchCompletedDataResponse(GPathResult soapEnvelope){
        String responseType = soapEnvelope.soapBody.ns2getBatchCompletedDataResponse.return.responseType
        // batchDetailsList may repeat; only its first entry is read, so fields of several entries are
        // not run together.
        def batchDetails = new BatchDetails()
        // The fields are set directly from GPathResult nodes, so the values BatchDetails holds
        // depend on how its property types convert them.
        def batchDetailsXml = soapEnvelope.soapBody.ns2getBatchCompletedDataResponse.return.batchDetailsList[0]
        batchDetails.batchEndReason = batchDetailsXml.batchEndReason
        batchDetails.batchNo = batchDetailsXml.batchNo
        batchDetails.batchRevNo = batchDetailsXml.batchRevNo
        batchDetails.batchType = batchDetailsXml.batchType
        batchDetails.execStartTime = batchDetailsXml.execStartTime
        batchDetails.execEndTime = batchDetailsXml.execEndTime

        // The response is returned implicitly as the last expression.
        new BatchCompletedDataResponse(responseType,batchDetails)
    }

    /**
     * Reads only three fields from batchDataList, groups them into a BatchDataList and wraps that
     * with the response type.
     */
    GetBatchInfoResponse processGetBatchInfoResponse(GPathResult soapEnvelope){
        String responseType = soapEnvelope.soapBody.ns2getBatchInfoResponse.return.responseType
        String batchEndReason = soapEnvelope.soapBody.ns2getBatchInfoResponse.return.batchDataList.batchEndReason
        String batchNo = soapEnvelope.soapBody.ns2getBatchInfoResponse.return.batchDataList.batchNo
        String batchRevNo = soapEnvelope.soapBody.ns2getBatchInfoResponse.return.batchDataList.batchRevNo
        BatchDataList batchDataList = new BatchDataList(batchEndReason,batchNo,batchRevNo)
        new GetBatchInfoResponse(responseType,batchDataList)
    }

    /**
     * Collects the beSeqNo of each batchObjectList element in document order as trimmed strings;
     * for example, entries holding ' 12 ' and '13' give ['12', '13'], and no entries give an empty
     * list.
     */
    public List<String> processGetBatchObjectDetailsResponse(GPathResult soapEnvelope){
        def sequenceNumbers = []
        soapEnvelope.soapBody.ns2getBatchObjectDetailsResponse.return.batchObjectList.each{
            sequenceNumbers.add(it.beSeqNo.toString().trim())
        }
        sequenceNumbers
    }

    String processGetFaliedObjectDetailsResponse(GPathResult soapEnvelope){
        return soapEnvelope.soapBody.ns2getFaliedObjectDetailsResponse.return.responseType
    }

    String processStopBatchResponse(GPathResult soapEnvelope){
        return soapEnvelope.soapBody.ns2stopBatchResponse.return.responseType
    }

}
