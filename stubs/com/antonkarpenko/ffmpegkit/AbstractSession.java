// Stand-in for ffmpeg-kit's AbstractSession: runs Debian's ffmpeg/ffprobe as a process on real files, keeps
// its output as the session log, feeds ffmpeg's "time=" lines to the statistics callback, cancels by ending it.
package com.antonkarpenko.ffmpegkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractSession {
    private static final Set<AbstractSession> active = ConcurrentHashMap.newKeySet();
    private static final Pattern TIME = Pattern.compile("time=(-?)(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private final String program;
    private final String[] arguments;
    private final StringBuilder logs = new StringBuilder();
    private volatile Process process;
    private volatile boolean cancelled;
    private volatile ReturnCode returnCode;

    protected AbstractSession(String program, String command) {
        this(program, FFmpegKitConfig.parseArguments(command));
    }

    protected AbstractSession(String program, String[] arguments) {
        this.program = program;
        this.arguments = arguments;
        active.add(this);
    }

    /** Runs the program to its end, then writes back and removes the SAF files its arguments name. */
    public void execute() {
        List<String> command = new ArrayList<>();
        command.add(program);
        command.addAll(Arrays.asList(arguments));
        int code = ReturnCode.CANCEL;
        try {
            if (!cancelled) {
                process = new ProcessBuilder(command).redirectErrorStream(true)
                        .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
                if (cancelled) process.destroy();
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    StringBuilder line = new StringBuilder();
                    for (int c = reader.read(); c != -1; c = reader.read()) {
                        if (c != '\n' && c != '\r') {
                            line.append((char) c);
                        } else if (line.length() > 0) {
                            onLine(line.toString());
                            line.setLength(0);
                        }
                    }
                    if (line.length() > 0) onLine(line.toString());
                }
                code = process.waitFor();
            }
        } catch (IOException | InterruptedException e) {
            if (process != null) process.destroy();
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            appendLog(e.toString());
            code = 1;
        } finally {
            active.remove(this);
        }
        try {
            FFmpegKitConfig.closeSafParameters(arguments);
        } catch (IOException e) {
            appendLog(e.toString());
            if (code == ReturnCode.SUCCESS) code = 1;
        }
        returnCode = new ReturnCode(cancelled ? ReturnCode.CANCEL : code);
    }

    private void onLine(String line) {
        appendLog(line);
        // Only the time is parsed, from ffmpeg's own log lines, whereas ffmpeg-kit's statistics
        // also carry frame, size, bitrate and speed.
        StatisticsCallback callback = FFmpegKitConfig.statisticsCallback;
        Matcher time = TIME.matcher(line);
        if (callback != null && "ffmpeg".equals(program) && time.find()) {
            double ms = ((Long.parseLong(time.group(2)) * 60 + Long.parseLong(time.group(3))) * 60
                    + Double.parseDouble(time.group(4))) * 1000;
            try {
                callback.apply(new Statistics(time.group(1).isEmpty() ? ms : -ms));
            } catch (RuntimeException e) {
                appendLog("Exception thrown inside statistics callback: " + e);
            }
        }
    }

    private void appendLog(String line) {
        synchronized (logs) {
            logs.append(line).append('\n');
        }
    }

    /** Ends every session that has not finished; each one then reports the cancel code. */
    static void cancelAll() {
        for (AbstractSession session : active) {
            session.cancelled = true;
            Process running = session.process;
            if (running != null) running.destroy();
        }
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    /**
     * Logs are appended as each output line is read, so this returns at once; ffmpeg-kit instead
     * waits up to a timeout for log messages still being delivered.
     */
    public String getAllLogsAsString() {
        return getLogsAsString();
    }

    public String getLogsAsString() {
        synchronized (logs) {
            return logs.toString();
        }
    }
}
