/*
 * Device stand-in: the JSR-120 TextMessage that the sms:// stand-in Connection makes (a plain holder).
 */
package org.microemu.cldc.sms;

import java.util.Date;

import javax.wireless.messaging.TextMessage;

final class SmsTextMessage implements TextMessage {

    private String address;
    private String text;
    private Date timestamp;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    void setTimestamp(long millis) {
        timestamp = new Date(millis);
    }

    public String getPayloadText() {
        return text;
    }

    public void setPayloadText(String text) {
        this.text = text;
    }
}
