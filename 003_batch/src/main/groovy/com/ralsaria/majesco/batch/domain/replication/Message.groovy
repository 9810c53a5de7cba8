/*
 * Pairs a replication event with its timestamp and can copy itself.
 */
package com.ralsaria.majesco.batch.domain.replication

class Message{
    String timestamp
    Event event

    void setTimestamp(String timestamp){
        // Null or blank input becomes an empty string.
        this.timestamp = timestamp?.trim() ?: ""
    }

    Message clone(){
        Message message = new Message()
        message.with{
            timestamp = this.timestamp
            event = this.event?.clone()
        }
        message
    }
}
