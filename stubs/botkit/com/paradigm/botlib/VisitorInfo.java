// Stand-in for the Paradigm chat SDK's VisitorInfo (botlib; a vendor customer-service chat, not served here):
// who is chatting.
package com.paradigm.botlib;

public class VisitorInfo {
    public String userId;
    public String userName;
    public String nickName;
}
