/*
 * The callbacks through which a provider in use reports what it changes or finds; the
 * NetworkManager turns each into an Event Admin event.
 */
package com.zalnoren.mbs.services.network.spi;

import com.zalnoren.mbs.services.network.NetworkAdapter;
import com.zalnoren.mbs.services.network.NetworkConnection;
import com.zalnoren.mbs.services.network.WLANAccessPoint;
import com.zalnoren.mbs.services.network.WLANAdapter;

/**
 * Network Manager Service Provider Interface
 */
public interface NetworkManagerSPI {

    /** An access point's signal was measured */
    public void accessPointSignal(WLANAdapter adapter, WLANAccessPoint ap);

    /** A scan found these access points */
    public void accessPointsFound(WLANAdapter adapter, WLANAccessPoint[] ap);

    /** An adapter was added */
    public void networkAdapterAdded(NetworkAdapter adapter);

    /** An adapter was disabled */
    public void networkAdapterDisabled(NetworkAdapter adapter);

    /** An adapter was enabled */
    public void networkAdapterEnabled(NetworkAdapter adapter);

    /** An adapter was linked */
    public void networkAdapterLinked(NetworkAdapter adapter);

    /** An adapter was removed */
    public void networkAdapterRemoved(NetworkAdapter adapter);

    /** An adapter was unlinked */
    public void networkAdapterUnlinked(NetworkAdapter adapter);

    /** A connection was connected */
    public void networkConnectionConnected(NetworkAdapter adapter, NetworkConnection con);

    /** A connection was created */
    public void networkConnectionCreated(NetworkAdapter adapter, NetworkConnection con);

    /** A connection was destroyed */
    public void networkConnectionDestroyed(NetworkAdapter adapter, NetworkConnection con);

    /** A connection was disabled */
    public void networkConnectionDisabled(NetworkAdapter adapter, NetworkConnection con);

    /** A connection was disconnected */
    public void networkConnectionDisconnected(NetworkAdapter adapter, NetworkConnection con);

    /** A connection was enabled */
    public void networkConnectionEnabled(NetworkAdapter adapter, NetworkConnection con);

    /** The status of a connection changed */
    public void networkConnectionStatusChanged(NetworkAdapter adapter, NetworkConnection con);
}
