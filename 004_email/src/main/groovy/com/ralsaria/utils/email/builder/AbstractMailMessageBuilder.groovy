/*
 * Checks address input for mail message builders and turns it into validated InternetAddress
 * arrays, whether it comes as strings, Address objects or InternetAddress objects. For strings,
 * the public path first checks the array. It then applies the single-address rule for FROM and
 * REPLYTO and validates each string on its own. Last, it parses everything again into one flat
 * array. Spring Assert failures and rewrapped AddressExceptions both reach callers as
 * IllegalArgumentException, with the address type named in the message.
 */
package com.ralsaria.utils.email.builder

import com.ralsaria.utils.email.EmailAddressType

import javax.mail.Address
import javax.mail.internet.AddressException
import javax.mail.internet.InternetAddress

import org.springframework.util.Assert

public class AbstractMailMessageBuilder {

    protected InternetAddress[] validate(EmailAddressType emailAddressType, String... emailAddresses) {
         Assert.notNull(emailAddressType, "Please specify the EmailAddressType")
         Assert.notNull(emailAddresses, String.format("Please specify valid %s Email Addresses", emailAddressType.name()))
         Assert.isTrue(emailAddresses.length > 0, String.format("Please specify valid %s Email Addresses", emailAddressType.name()))

         // This counts array elements, not parsed addresses. A single string such as "a@x, b@x"
         // passes here for FROM, but the per-string validate below rejects it because it counts
         // the parsed results.
         validateOnlySingleEmailAddressSpecified(emailAddressType, emailAddresses)

         for (String emailAddress : emailAddresses) {
             validate(emailAddressType, emailAddress)
         }

         // The per-string results are thrown away, so the strings are parsed a second time here to
         // build the returned array.
         return convertToInternetAddresses(emailAddressType, emailAddresses)
     }

     private InternetAddress[] convertToInternetAddresses(EmailAddressType emailAddressType, String... emailAddresses) {
         //Convert the array of Strings to a simple array of InternetAddresses
         List internetAddresses = new ArrayList()

         for (String emailAddress : emailAddresses) {
             try {
                 // One string may hold a comma-separated list, so each string can add several
                 // addresses. For example, ["a@x", "b@x, c@x"] given as TO gives a flat array of
                 // three.
                 for (InternetAddress internetAddress : InternetAddress.parse(emailAddress)) {
                         internetAddresses.add(internetAddress)
                 }
             } catch (AddressException e) {
                 throw new IllegalArgumentException(String.format("Unable to convert %s String[] to InternetAddress[].",
                     emailAddressType.name()), e)
             }
         }
         return internetAddresses.toArray(new InternetAddress[internetAddresses.size()])
     }

     protected InternetAddress[] validate(EmailAddressType emailAddressType, String emailAddress) {
         Assert.notNull(emailAddressType, "Please specify the EmailAddressType")
         Assert.notNull(emailAddress, String.format("Please specify a valid %s Email Address: %s",
                 emailAddressType.name(), emailAddress))

         try {
                 // The parse is non-strict, so each address is checked by validate() only after
                 // the single-address count has been checked on the parsed results.
                 InternetAddress[] internetAddresses = InternetAddress.parse(emailAddress, false)
                 validateOnlySingleEmailAddressSpecified(emailAddressType, internetAddresses)
                 for (InternetAddress internetAddress : internetAddresses) {
                     internetAddress.validate()
                 }

                 // This returns the parsed addresses, so one string can give several addresses for
                 // types other than FROM and REPLYTO.
                 return internetAddresses
         } catch (AddressException e) {
             throw new IllegalArgumentException(String.format("Please specify a valid %s Email Address: %s", emailAddressType.name(), emailAddress), e)
         }
     }

     protected InternetAddress[] validate(EmailAddressType emailAddressType, Address... addresses) {
         // Groovy coerces the array to InternetAddress[] so that the InternetAddress overload
         // below handles the checks.
         return validate(emailAddressType, addresses as InternetAddress[])
     }

     protected InternetAddress[] validate(EmailAddressType emailAddressType, InternetAddress... internetAddresses) {
         Assert.notNull(emailAddressType, "Please specify the EmailAddressType")
         Assert.notNull(internetAddresses, String.format("Please specify valid %s Email Addresses", emailAddressType.name()))
         Assert.isTrue(internetAddresses.length > 0, String.format("Please specify valid %s Email Addresses", emailAddressType.name()))

         // The count rule runs before any per-address validation, so an extra FROM address is
         // reported even when every address is well formed.
         validateOnlySingleEmailAddressSpecified(emailAddressType, internetAddresses)

         try {
             for (InternetAddress internetAddress : internetAddresses) {
                 internetAddress.validate()
             }
             // This returns the same array that was passed in; nothing is copied or converted.
             return internetAddresses
         } catch (AddressException e) {
             throw new IllegalArgumentException(String.format("Please specify a valid %s Email Address", emailAddressType.name()), e)
         }
     }

     /**
      * Only FROM and REPLYTO are limited, to at most one entry, and zero entries pass this check.
      * Other types accept any count.
      */
     private void validateOnlySingleEmailAddressSpecified(EmailAddressType emailAddressType, String... emailAddresses) {
         if (EmailAddressType.FROM.equals(emailAddressType) ||
                 EmailAddressType.REPLYTO.equals(emailAddressType)) {
             Assert.isTrue(emailAddresses.length <= 1, String.format("Only one %s Email Address is allowed", emailAddressType.name()))
         }
     }

     /**
      * This is the same rule as the String overload, applied to already parsed or supplied
      * addresses.
      */
     private void validateOnlySingleEmailAddressSpecified(EmailAddressType emailAddressType, InternetAddress... internetAddresses) {
         if (EmailAddressType.FROM.equals(emailAddressType) ||
                 EmailAddressType.REPLYTO.equals(emailAddressType)) {
             Assert.isTrue(internetAddresses.length <= 1, String.format("Only one %s Email Address is allowed", emailAddressType.name()))
         }
     }
}
