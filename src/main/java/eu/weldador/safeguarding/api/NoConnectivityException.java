/*
 * IOException whose getMessage returns one fixed text however it was constructed, and
 * getLocalizedMessage returns that text too.
 */
package eu.weldador.safeguarding.api;

import java.io.IOException;

public class NoConnectivityException extends IOException {
    @Override
    public String getMessage() {
        return "Nincs elérhető wifi vagy mobil hálózat!";
    }
}
