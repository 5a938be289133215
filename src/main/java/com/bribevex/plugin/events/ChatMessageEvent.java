package com.bribevex.plugin.events;

import java.util.regex.Pattern;

/** A chat message was received. */
public final class ChatMessageEvent {
    public final String sender;
    public final String message;
    public final int type;

    public ChatMessageEvent(String sender, String message, int type) {
        // Nulls become empty strings, so clean() and handlers need no null checks.
        this.sender = sender == null ? "" : sender;
        this.message = message == null ? "" : message;
        this.type = type;
    }

    /** Patterns for HTML tags and RS colour codes (@xxx@), stripped by clean() */
    private static final Pattern HTML_TAGS = Pattern.compile("<[^>]*>");
    private static final Pattern COLOUR_TAGS = Pattern.compile("@[a-zA-Z]{3}@");

    public String clean() {
        String m = HTML_TAGS.matcher(message).replaceAll("");
        m = COLOUR_TAGS.matcher(m).replaceAll("");
        return m.replace('\u00A0', ' ').trim();
    }
}
