/*
 * Mutable holder for one MicConnection, whose field stays null until assigned.
 */
package app.pivo.android.micsdk.ble.state;

import app.pivo.android.micsdk.ble.connection.MicConnection;

public final class ConnectionHolder {
    public MicConnection connection;
}
