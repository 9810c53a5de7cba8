/*
 * Bundles database connection settings; the generated constructor takes them positionally in field
 * order.
 */
package com.ralsaria.majesco.batch.agedata.model

import groovy.transform.TupleConstructor

@TupleConstructor
class DbConstants {

    String dbDriver
    String dbUrl
    String dbUser
    String dbPassword

}
