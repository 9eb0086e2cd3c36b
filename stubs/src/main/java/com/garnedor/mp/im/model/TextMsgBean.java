// Stand-in for the message platform client's text message (the platform can't be had here).
package com.garnedor.mp.im.model;

/**
 * A text message for PushService.
 */
public class TextMsgBean {
    private final String text;

    public TextMsgBean(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
