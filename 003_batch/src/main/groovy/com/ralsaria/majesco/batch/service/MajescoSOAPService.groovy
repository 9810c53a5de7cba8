/*
 * Sends a caller-supplied XML body to a remote batch SOAP endpoint and returns the reply as a
 * parsed XML tree. execute builds a client for the configured URL, and send wraps the body in an
 * envelope with basic authorization and the configured timeouts. prepareResponseForProcessing then
 * removes colons from known element names before parsing. log writes request and response details
 * at debug level, both on success and on SOAP fault or HTTP errors.
 */
package com.ralsaria.majesco.batch.service

import groovy.util.XmlSlurper
import groovy.util.slurpersupport.GPathResult
import groovy.xml.XmlUtil

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Value
import org.springframework.stereotype.Service

import wslite.http.HTTPClientException
import wslite.http.HTTPRequest
import wslite.http.HTTPResponse
import wslite.http.auth.HTTPBasicAuthorization
import wslite.soap.SOAPClient
import wslite.soap.SOAPFaultException
import wslite.soap.SOAPResponse

@Service
class MajescoSOAPService implements SOAPService {
    private static final Logger logger = LoggerFactory.getLogger(MajescoSOAPService.class)

    @Value('${majesco.batchUrl}')
    String majescoBatchUrl

    @Value('${majesco.connectTimeout}')
    int connectTimeout

    @Value('${majesco.readTimeout}')
    int readTimeout

    @Value('${majesco.billing.username}')
    String username

    @Value('${majesco.billing.password}')
    String password

    /**
     * Declared on the envelope under the "ser" prefix, so the caller's XML can use ser: elements
     * without declaring the namespace itself.
     */
    static String nameSpaceMajesco = "http://services.server.ws.monitor.stgmastek.com/"

    @Override
    GPathResult execute(String xml) {
        // A fresh client is built on each call, so each request uses the current value of the URL
        // field.
        def soapClient = new SOAPClient(majescoBatchUrl)
        SOAPResponse response = send(soapClient, xml)
        // Takes the raw body text rather than the parsed envelope, so the renaming can happen
        // before parsing.
        return prepareResponseForProcessing(response.httpResponse.getContentAsString())
    }

    /**
     * This method takes xml and removes ':' characters so it can be parsed by XmlSlurper correctly. After conversion creates GPathResult
     * @param soapXmlBody response
     * @return GPathResult
     */
    private GPathResult prepareResponseForProcessing(String soapXmlBody) {
        // Matching is on substrings, so "soap:Body" becomes "soapBody", and
        // "ns2:stopBatchResponse" becomes "ns2stopBatchResponse" through the stopBatch rule.
        // Callers must navigate by these joined names, and elements not listed keep their prefix.
        soapXmlBody = soapXmlBody
            .replaceAll("soap:Envelope", "soapEnvelope")
            .replaceAll("soap:Body", "soapBody")
            .replaceAll("ns2:runBatchResponse", "ns2runBatchResponse")
            .replaceAll("ns2:checkInstructionLogResponse", "ns2checkInstructionLogResponse")
            .replaceAll("ns2:getBatchDataResponse", "ns2getBatchDataResponse")
            .replaceAll("ns2:getBatchCompletedDataResponse", "ns2getBatchCompletedDataResponse")
            .replaceAll("ns2:getBatchInfoResponse", "ns2getBatchInfoResponse")
            .replaceAll("ns2:getBatchObjectDetailsResponse", "ns2getBatchObjectDetailsResponse")
            .replaceAll("ns2:getFaliedObjectDetailsResponse", "ns2getFaliedObjectDetailsResponse")
            .replaceAll("ns2:stopBatch", "ns2stopBatch")

        // not validating, namespace aware, no DOCTYPE declarations
        return new XmlSlurper(false, true, false).parseText(soapXmlBody)
    }

    /**
     * This method send SOAP request to remote service on specified URL.
     * <br />SOAP request is build from given xml. Does not check if xml is valid!
     * @param soapClient
     * @param xml
     * @return SOAPResponse
     */
    SOAPResponse send(SOAPClient soapClient, String xml) {
        try {
            // Credentials are set on the passed client on every send.
            soapClient.authorization = new HTTPBasicAuthorization(username, password)
            SOAPResponse response = soapClient.send(connectTimeout: connectTimeout, readTimeout: readTimeout) {
                soapNamespacePrefix('soapenv')
                envelopeAttributes('xmlns:ser': nameSpaceMajesco)
                body {
                    mkp.yieldUnescaped(xml) // stops < replacing
                }
            }
            log(response?.httpRequest, response?.httpResponse)
            return response
        } catch (SOAPFaultException soapEx) {
            log(soapEx.httpRequest, soapEx.httpResponse)
            // Uses the fault text when the envelope holds a Fault element, and otherwise the
            // exception's own message.
            def message = soapEx.hasFault() ? soapEx.fault.text() : soapEx.message
            throw new Exception(message)
        } catch (HTTPClientException httpEx) {
            log(httpEx.request, httpEx.response)
            throw new Exception(httpEx.toString() + httpEx.message)
        } catch (Exception exception) {
            // Any other failure is rethrown with its toString joined to its message, without
            // attaching the original as the cause.
            throw new Exception(exception.toString() + exception.message)
        }
    }

    Object log(HTTPRequest request, HTTPResponse response) {
        logger.debug("Majesco BATCH endpoint: ${request?.getUrl()}")
        logger.debug("Majesco BATCH Request:\n${request}")
        logger.debug("Request Body:\n${request?.contentAsString}")
        logger.debug("Majesco BATCH Response:\n${response}")
        // Pretty-prints the body only when it is non-empty; a null or empty body logs "null".
        logger.debug("Response Body:\n${response?.contentAsString ? XmlUtil.serialize(response?.contentAsString) : null}")
    }
}
