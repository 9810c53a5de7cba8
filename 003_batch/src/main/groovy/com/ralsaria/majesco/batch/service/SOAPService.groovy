/*
 * Contract for sending an XML body and getting a parsed reply.
 */
package com.ralsaria.majesco.batch.service

import groovy.util.slurpersupport.GPathResult

interface SOAPService {
    GPathResult execute(String xml)
}
