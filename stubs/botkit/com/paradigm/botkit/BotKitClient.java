// Stand-in for the Paradigm chat SDK's BotKitClient (botkit; a vendor customer-service chat, not served here):
// holds the visitor that the chat screen shows.
package com.paradigm.botkit;

import com.paradigm.botlib.VisitorInfo;

public class BotKitClient {
    private static final BotKitClient INSTANCE = new BotKitClient();

    private VisitorInfo visitor;

    private BotKitClient() {
    }

    public static BotKitClient getInstance() {
        return INSTANCE;
    }

    public VisitorInfo getVisitor() {
        return visitor;
    }

    public void setVisitor(VisitorInfo visitor) {
        this.visitor = visitor;
    }
}
