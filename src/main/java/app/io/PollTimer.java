/*
 * Declares an abstract type that adds nothing to StorageBlobBase.
 */
package app.io;

public abstract class PollTimer extends StorageBlobBase {
}
