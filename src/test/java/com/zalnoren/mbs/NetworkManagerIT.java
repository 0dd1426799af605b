/*
 * The NetworkManager service picks the best-ranked provider per access type and switches
 * when providers register or unregister, calling init and deinit as NetworkManagerImpl intends.
 * The two Ethernet providers are proxies of the bundle's own NetworkAdapterProvider interface.
 */
package com.zalnoren.mbs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceRegistration;

/**
 * Provider switching of the NetworkManager service
 */
public class NetworkManagerIT extends RunningBundle {

    /** An Ethernet provider with one adapter that counts its init and deinit calls; ranked below 0 it reports no types */
    static class TestProvider implements InvocationHandler {
        final String name;
        final int ranking;
        /**
         * The adapter array has the bundle's NetworkAdapter type, so it fits the return type of
         * getNetworkAdapters.
         */
        final Object adapters;
        /**
         * The test reads these counters to check how often the manager calls init and deinit.
         */
        int inits, deinits;

        TestProvider(String name, int ranking, Class adapterType) {
            this.name = name;
            this.ranking = ranking;
            adapters = Array.newInstance(adapterType, 1);
            // The adapter proxy answers getAccessType with 0 and leaves everything else to
            // invokeObject. Its toString is therefore "adapter of <name>", the text the test looks
            // for in "network ads".
            Array.set(adapters, 0, Proxy.newProxyInstance(adapterType.getClassLoader(),
                    new Class[] { adapterType }, (proxy, method, args) -> method.getName().equals("getAccessType")
                            ? Integer.valueOf(0) : invokeObject(proxy, method, args, "adapter of " + name)));
        }

        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
            case "getNetworkAdapters": return adapters;
            // The provider registered with ranking -1 reports no types, so it must never be chosen
            // although it is registered first.
            case "getSupportedNetworkAdapters": return ranking < 0 ? null : new int[] { 0 };
            case "getRankingLevel": return Integer.valueOf(ranking);
            case "getProviderName": return name;
            case "init": inits++; return null;
            case "deinit": deinits++; return null;
            default: return invokeObject(proxy, method, args, name);
            }
        }
    }

    /** The Object methods of a proxy */
    static Object invokeObject(Object proxy, Method method, Object[] args, String name) {
        switch (method.getName()) {
        // equals compares identity with the argument, and hashCode uses the identity hash, so the
        // two agree.
        case "equals": return Boolean.valueOf(proxy == args[0]);
        case "hashCode": return Integer.valueOf(System.identityHashCode(proxy));
        case "toString": return name;
        // Any other method returns null.
        default: return null;
        }
    }

    @Test
    public void bestRankedProviderWinsAndIsReplaced() throws Exception {
        start();
        Bundle network = networkBundle();
        // Both interfaces are loaded through the network bundle, so the proxies implement the
        // classes the bundle itself sees.
        Class providerType = network.loadClass("com.zalnoren.mbs.services.network.spi.NetworkAdapterProvider");
        Class adapterType = network.loadClass("com.zalnoren.mbs.services.network.NetworkAdapter");
        TestProvider low = new TestProvider("low", 20, adapterType);
        TestProvider high = new TestProvider("high", 30, adapterType);

        register(network, providerType, new TestProvider("no types", -1, adapterType));
        ServiceRegistration lowService = register(network, providerType, low);
        // low (20) outranks the Linux provider (10), so low's adapter replaces eth1.
        assertTrue(run("network ads").contains("adapter of low"));
        // printed holds only the last line's output, so a missing eth1 shows the Linux provider's
        // adapters were dropped.
        assertFalse(printed.toString().contains("id=eth1,"));
        ServiceRegistration highService = register(network, providerType, high);
        String ads = run("network ads");
        assertTrue(ads.contains("adapter of high") && !ads.contains("adapter of low"), ads);
        // When high (30) takes over, low is deinitialised once.
        assertEquals(1, low.deinits);

        highService.unregister();
        assertTrue(run("network ads").contains("adapter of low"));
        assertEquals(1, high.inits);
        assertEquals(1, high.deinits);
        // After high goes away, low is chosen again and initialised a second time, while high saw
        // one init and one deinit.
        assertEquals(2, low.inits);
        lowService.unregister();
        // With both test providers gone, the Linux provider's eth1 returns, and low gets its
        // second deinit.
        assertTrue(run("network ads").contains("id=eth1,"));
        assertEquals(2, low.deinits);
    }

    private ServiceRegistration register(Bundle network, Class type, TestProvider provider) {
        // The proxy is built in the interface's class loader and registered through the network
        // bundle's context, with no service properties.
        Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, provider);
        return network.getBundleContext().registerService(type.getName(), proxy, null);
    }
}
