// Part of the stand-in for the Alipay SDK (not served here): whether PayTask answers paid. It starts unpaid and
// only a test's own call changes it.
package com.alipay.sdk.app;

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
