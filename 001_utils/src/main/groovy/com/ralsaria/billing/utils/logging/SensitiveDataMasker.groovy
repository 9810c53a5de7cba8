/*
 * Masks sensitive values in a string, or in an object that Jackson first serializes to JSON. The
 * text is cut to a bounded length, XML-unescaped, masked with the pattern list its first character
 * selects, and then passed to the truncation processor.
 */
package com.ralsaria.billing.utils.logging

import com.fasterxml.jackson.databind.ObjectMapper

import java.util.regex.Matcher
import java.util.regex.Pattern

import org.apache.commons.lang3.StringEscapeUtils
import org.apache.commons.lang3.StringUtils

class SensitiveDataMasker {

    TruncationProcessor truncationProcessor
    ObjectMapper jacksonObjectMapper
    MaskingPatterns maskingPatterns = new MaskingPatterns()

    /**
     * Strings skip serialization, because Groovy dispatches them to the String overload at
     * runtime.
     */
    String mask(def unmasked) {
        return mask(jacksonObjectMapper.writeValueAsString(unmasked))
    }

    String mask(String unmasked) {
        // Null, empty and whitespace-only input come back unchanged.
        if (StringUtils.isBlank(unmasked)) {
            return unmasked
        }

        // Unescaping lets the XML patterns match tags written as entities, such as
        // &lt;password&gt;.
        String stringToMask = StringEscapeUtils.unescapeXml(performPreMaskingTruncation(unmasked))

        List maskingPatternList = getNeededPatterns(stringToMask)
        maskingPatternList.each {pattern ->
            Matcher matcher = pattern.matcher(stringToMask)
            // This find only tests for a match; maskIt resets the matcher and replaces every
            // occurrence.
            if (matcher.find()) {
                stringToMask = maskIt(stringToMask, matcher, maskingPatterns.doMaskItAll(pattern))
            }
        }

        return truncationProcessor.truncate(stringToMask)
    }

    String performPreMaskingTruncation(String unmasked) {
        // With a truncation length of 1000, input over 3048 characters is cut to 3048.
        if (unmasked && unmasked.length() > truncationProcessor.truncationLength + 2048) {
            return unmasked.substring(0, truncationProcessor.truncationLength + 2048)
        }
        return unmasked
    }

    private String maskIt(String stringToMask, Matcher matcher, boolean blnMaskItAll) {
        StringBuilder stringBuilder = new StringBuilder(stringToMask)
        matcher.reset()
        // Counts the characters removed so far. Matcher positions refer to the unedited string, so
        // each is shifted back by this count; for example, "123456789" becoming "*6789" adds 4.
        int offset = 0
        while (matcher.find()) {
            String maskedValue = null
            String mask = "*"

            int begin = matcher.start(1)
            int end = matcher.end(1)
            int length = matcher.group(1).length()

            // Check if we need to mask it all for certain tags
            if (blnMaskItAll || length <= 4) {
                maskedValue = mask // Replace the whole value with a single asterisk
            } else {
                String valueToMask = matcher.group(1)
                maskedValue = mask + valueToMask.substring(length - 4) // Keep only the last four characters
            }

            stringBuilder.replace(begin - offset, end - offset, maskedValue)
            offset += (length - maskedValue.length())
        }
        return stringBuilder.toString()
    }

    private List<Pattern> getNeededPatterns(String stringToMask) {
        // A first character of "{" selects the JSON list and "<" the XML list; anything else, such
        // as "[" or a leading space, gets all patterns.
        switch(stringToMask[0]){
            case "{":
                return maskingPatterns.jsonMaskingPatterns
            case "<":
                return maskingPatterns.xmlMaskingPatterns
            default:
                return maskingPatterns.allMaskingPatterns
        }
    }
}
