/*
 * Checked exception that carries only a message, with no cause.
 */
package app.fastapi;

public class FastApiException extends Exception {

    public FastApiException(String message) {
        super(message);
    }
}
