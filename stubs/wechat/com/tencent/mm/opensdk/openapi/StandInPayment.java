// Part of the stand-in for the WeChat Open SDK (not served here): whether a pay request ends paid. It starts
// unpaid (the user cancels in WeChat) and only a test's own call changes it.
package com.tencent.mm.opensdk.openapi;

public final class StandInPayment {
    private static volatile boolean paid;

    private StandInPayment() {
    }

    public static boolean isPaid() {
        return paid;
    }

    public static void setPaid(boolean paid) {
        StandInPayment.paid = paid;
    }
}
