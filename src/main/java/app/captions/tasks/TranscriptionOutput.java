/*
 * Remote output of a server job that the pollers watch: they check exists(), then read or copy it,
 * then delete it.
 */
package app.captions.tasks;

import java.io.FileNotFoundException;
import java.util.concurrent.ExecutionException;

public interface TranscriptionOutput {
    boolean exists() throws InterruptedException, ExecutionException;

    String readText() throws InterruptedException, ExecutionException;

    void writeTo(String outputPath) throws FileNotFoundException, InterruptedException, ExecutionException;

    void delete() throws InterruptedException, ExecutionException;
}
