/*
 * Renders HTML email bodies from FreeMarker templates on the classpath under /templates/. The
 * constructor prepares a UTF-8 configuration, and each render method picks a template, fills it
 * from a map and returns the output as a string.
 */
package com.ralsaria.utils.email.template

import freemarker.template.Configuration
import freemarker.template.Template

import javax.inject.Inject

class FreemarkerTemplate {
    @Inject
    Configuration cfg

    FreemarkerTemplate() {
        // A field is still null when the constructor body runs, so a default configuration is
        // always built here; an injected one may replace it afterwards.
        if (cfg == null) {
            cfg = new Configuration()
            // Where do we load the templates from:
            cfg.setClassForTemplateLoading(this.getClass(), "/templates/")
            cfg.setDefaultEncoding("UTF-8")
        }
    }

    /**
     * This method is used to render the Returned Payment Email.
     * A "Returned Refund" value in the map selects the refund template instead.
     * @param rootMap The data model passed to the template.
     * @return HTML of the rendered email.
     */
    String fromReturnedPayment(Map<String, Object> rootMap) {
        Template emailTemplate = null
        // This matches map values, not keys: an entry such as status mapped to "Returned Refund"
        // selects the refund template, while "returned refund" does not.
        if(rootMap.containsValue("Returned Refund"))
            emailTemplate = cfg.getTemplate("returnedRefundEmail.ftl")
        else
            emailTemplate = cfg.getTemplate("returnedPaymentEmail.ftl")

        // Rendering goes into an in-memory buffer, so the whole email is returned as one string.
        Writer out = new StringWriter()
        emailTemplate.process(rootMap, out)
        return (out.toString())
    }

    /**
     * This method is used to render the Base Email.
     * @param input The input string will be inserted in the template
     * @return HTML the Base Email.
     */
    String fromBaseEmail(String input) {
        Template emailTemplate = cfg.getTemplate("baseEmail.ftl")

        Map rootMap = new HashMap()
        // The base template reads the caller's string through the tableRow key.
        rootMap.put("tableRow", input)

        Writer out = new StringWriter()
        emailTemplate.process(rootMap, out)
        return (out.toString())
    }
}
