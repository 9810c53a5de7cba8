/*
 * Contract for sending one message to a queue, with a boolean for success.
 */
package com.ralsaria.majesco.batch.rabbit

interface IQueueWriter<M> {

    boolean writeToQueue(M message)
}
