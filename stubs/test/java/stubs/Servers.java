package stubs;

import java.io.IOException;

import stubs.backend.BackendServer;
import stubs.maps.MapsWebServer;

/**
 * Starts the local stand-ins of the app's servers and points the app at them through the settings
 * it reads (system properties gibike.api.endpoint and gibike.google.endpoint). Each call gives a
 * fresh backend; the maps stand-in keeps one address for the whole run, since the static-map URL
 * is read once.
 */
public final class Servers {

    private static BackendServer backend;
    private static MapsWebServer maps;

    private Servers() {
    }

    public static synchronized BackendServer start() throws IOException {
        if (backend != null) {
            backend.stop();
        }
        backend = BackendServer.start();
        System.setProperty("gibike.api.endpoint", backend.url());
        if (maps == null) {
            maps = MapsWebServer.start();
            System.setProperty("gibike.google.endpoint", maps.url());
        }
        return backend;
    }
}
