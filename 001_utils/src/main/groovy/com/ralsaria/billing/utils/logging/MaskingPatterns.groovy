/*
 * Compiles regular expressions that find sensitive values in XML or JSON text, each capturing the
 * value to mask as group 1. They are grouped into XML, JSON and combined lists so a caller can
 * choose by input format, and doMaskItAll decides whether a match is hidden entirely or keeps its
 * last four characters.
 */
package com.ralsaria.billing.utils.logging

import java.util.regex.Pattern

class MaskingPatterns {

    /**
     * The inline (?i) makes tag names case-insensitive; the lazy group ends at the first closing
     * tag and cannot span a line break.
     */
    final Pattern tokenPatternXml = Pattern.compile("<(?i)token>(.+?)</(?i)token>")
    final Pattern userAuthenticationPatternXml = Pattern.compile("<(?i)UserAuthentication>(.+?)</(?i)UserAuthentication>")
    final Pattern passwordPatternXml = Pattern.compile("<(?i)password>(.+?)</(?i)password>")
    final Pattern userIdPatternXml = Pattern.compile("<(?i)userid>(.+?)</(?i)userid>")
    final Pattern userNamePatternXml = Pattern.compile("<(?i)username>(.+?)</(?i)username>")
    /**
     * Unlike the tags above, this one is case-sensitive and matches digits only.
     */
    final Pattern instrumentNumberPatternXml = Pattern.compile("<InstrumentNo>(\\d+)</InstrumentNo>")

    final Pattern accountNumberPatternJson = Pattern.compile('"accountNumber"\\s*:\\s*"(\\d+)"')
    final Pattern bankAccountNumberPatternJson = Pattern.compile('"bankAccountNo"\\s*:\\s*"(\\d+)"')
    /**
     * Matches any key containing userid or user_id in any case and captures its quoted string
     * value; [^}]*? lets the match start at an earlier quote in the same object.
     */
    final Pattern userIdPatternJson = Pattern.compile('"[^}]*?(?i)user_?id.*?"\\s*:\\s*"([^"]+?)"')
    final Pattern userNamePatternJson = Pattern.compile('"[^}]*?(?i)username.*?"\\s*:\\s*"([^"]+?)"')
    final Pattern passwordPatternJson = Pattern.compile('"[^}]*?(?i)password.*?"\\s*:\\s*"([^"]+?)"')
    final Pattern driversLicensePatternJson = Pattern.compile('"[^}]*?(?i)driversLicenseNumber.*?"\\s*:\\s*"([^"]+?)"')

    /**
     * Captures everything up to the first closing bracket, so a whole array body is masked as one
     * value.
     */
    final Pattern clientInformationPatternJson = Pattern.compile('"[^}]*?(?i)clientInformation.*?"\\s*:\\s*\\[([^]]+?)]')

    final List<Pattern> allMaskingPatterns = [passwordPatternXml, userIdPatternXml, userNamePatternXml, instrumentNumberPatternXml,
                                              accountNumberPatternJson, bankAccountNumberPatternJson, userIdPatternJson,  userNamePatternJson,
                                              passwordPatternJson, tokenPatternXml, userAuthenticationPatternXml, driversLicensePatternJson ,
                                              clientInformationPatternJson]

    final List<Pattern> jsonMaskingPatterns = [accountNumberPatternJson, bankAccountNumberPatternJson, userIdPatternJson,
                                               userNamePatternJson, passwordPatternJson, driversLicensePatternJson, clientInformationPatternJson ]

    final List<Pattern> xmlMaskingPatterns = [tokenPatternXml, userAuthenticationPatternXml,
                                              passwordPatternXml, userIdPatternXml, userNamePatternXml, instrumentNumberPatternXml]


    /**
     * Of this class's patterns, only the instrument, account and bank account number patterns
     * return false, so their values keep the last four characters.
     */
    boolean doMaskItAll(Pattern pattern){
        switch (true){
            case pattern == passwordPatternJson:
            case pattern == passwordPatternXml:
            case pattern == userNamePatternJson:
            case pattern == userNamePatternXml:
            case pattern == userIdPatternJson:
            case pattern == userIdPatternXml :
            case pattern == tokenPatternXml:
            case pattern == userAuthenticationPatternXml:
            case pattern == driversLicensePatternJson:
            case pattern == clientInformationPatternJson:
                return true
            default:
                return false
        }
    }
}
