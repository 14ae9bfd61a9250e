package com.belvora.chemoo.ui.message.msg;

/**
 * Custom IM message that carries a game status (a GameStatus as JSON) back to the inviter.
 */
public class StatusMessage {

    private String content;

    /**
     * Private, so obtain is the only way to build one. The content is kept as given.
     */
    private StatusMessage(String content) {
        this.content = content;
    }

    /**
     * Builds a status message around the given JSON content.
     */
    public static StatusMessage obtain(String content) {
        return new StatusMessage(content);
    }
}
