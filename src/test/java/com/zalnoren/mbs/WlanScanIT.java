/*
 * Scanning with the WLAN adapter that the iw stand-in (stubs/bin, first on the tests' PATH)
 * reports for wlan0, its access points and the NetworkAdapter/WLAN/Found event.
 */
package com.zalnoren.mbs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Wi-Fi scan through the console
 */
public class WlanScanIT extends RunningBundle {

    @Test
    public void scan() throws Exception {
        start();
        int wlan0 = index("wlan0");
        assertTrue(printed.toString().contains("id=wlan0, accessType=1,"), printed.toString());
        run("network ev start NetworkAdapter/WLAN/*");
        run("network scan " + wlan0);
        String out = await(printed, "Received event NetworkAdapter/WLAN/Found");
        assertTrue(out.contains("found 3 Wi-Fi Access points"), out);
        assertTrue(out.contains("SSID=office-net") && out.contains("Channel=1") && out.contains("SignalStrength=-41.00 dBm"), out);
        assertTrue(out.contains("Received event NetworkAdapter/WLAN/Found"), out);
        assertTrue(run("network scan " + index("eth1")).contains("Not a WLAN adapter"));
    }
}
