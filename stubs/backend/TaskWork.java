// Stand-in for the app's own backend: the work of one task, handed on to Debian packages (ffmpeg, pocketsphinx,
// espeak-ng, apertium). Each task reads its input object and writes its output object where the app polls for it.
package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TaskWork {
    private static final Pattern SRT_TIME = Pattern.compile(
            "(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");

    private final BackendServer server;
    private final BackendServer.Job job;

    TaskWork(BackendServer server, BackendServer.Job job) {
        this.server = server;
        this.job = job;
    }

    static String outputPath(String type, String id) {
        switch (type) {
            case "premium_tts_tasks":
                return "tts_output/" + id;
            case "translate_tasks":
                return "translation_output/" + id;
            default:
                return "asr_output/" + id;
        }
    }

    /**
     * English speech to words with times, in the VCL/Vosk shape the app's parsers read:
     * {"result":[{"conf","end","start","word"}...],"text"}.
     */
    void recognize(String link, String language) throws Exception {
        if (!language.toLowerCase(Locale.ROOT).startsWith("en")) {
            throw new IOException("Recognition of language " + language + " is not supported");
        }
        File dir = Files.createTempDirectory("asr").toFile();
        try {
            File input = new File(dir, "input");
            File wav = new File(dir, "audio.wav");
            Files.write(input.toPath(), input("asr_input/" + link));
            run(null, "ffmpeg", "-v", "error", "-y", "-i", input.getPath(), "-ac", "1", "-ar", "16000",
                    "-sample_fmt", "s16", "-f", "wav", wav.getPath());
            List<Map<String, Object>> words = new ArrayList<>();
            List<String> text = new ArrayList<>();
            for (String line : run(null, "pocketsphinx_continuous", "-infile", wav.getPath(), "-time", "yes").split("\n")) {
                String[] f = line.trim().split("\\s+");
                if (f.length != 4 || f[0].startsWith("<") || f[0].startsWith("[") || !f[1].matches("[\\d.]+")) {
                    continue;
                }
                Map<String, Object> word = new LinkedHashMap<>();
                word.put("conf", Double.parseDouble(f[3]));
                word.put("end", Double.parseDouble(f[2]));
                word.put("start", Double.parseDouble(f[1]));
                word.put("word", f[0].replaceAll("\\(\\d+\\)$", ""));
                words.add(word);
                text.add((String) word.get("word"));
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("result", words);
            result.put("text", String.join(" ", text));
            server.objects.put("asr_output/" + link, BackendServer.JSON.writeValueAsBytes(result));
        } finally {
            delete(dir);
        }
    }

    /** Each SRT cue spoken by espeak-ng and placed at its start time in one AAC (mp4) track as long as the SRT. */
    void synthesize(String linkAudio, String linkSrt, String language) throws Exception {
        List<double[]> times = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        String[] lines = new String(input("tts_input/" + linkSrt), StandardCharsets.UTF_8).split("\\r?\n");
        for (int i = 0; i < lines.length; i++) {
            Matcher m = SRT_TIME.matcher(lines[i]);
            if (m.find()) {
                times.add(new double[]{seconds(m, 1), seconds(m, 5)});
                StringBuilder text = new StringBuilder();
                while (i + 1 < lines.length && !lines[i + 1].trim().isEmpty()) {
                    text.append(lines[++i].trim()).append(' ');
                }
                texts.add(text.toString().trim());
            }
        }
        if (texts.isEmpty()) {
            throw new IOException("The SRT has no cues");
        }
        double end = times.stream().mapToDouble(t -> t[1]).max().getAsDouble();
        File dir = Files.createTempDirectory("tts").toFile();
        try {
            List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
            StringBuilder filter = new StringBuilder();
            StringBuilder mix = new StringBuilder();
            job.total = texts.size();
            for (int i = 0; i < texts.size(); i++) {
                job.current = i;
                job.state = "PROGRESS";
                File wav = new File(dir, "cue" + i + ".wav");
                try {
                    run(texts.get(i).getBytes(StandardCharsets.UTF_8), "espeak-ng", "-v", language.replace('_', '-'), "-w", wav.getPath(), "--stdin");
                } catch (IOException e) {
                    throw new IOException("No espeak-ng voice for language " + language, e);
                }
                command.addAll(List.of("-i", wav.getPath()));
                filter.append(String.format(Locale.ROOT, "[%d]adelay=%d:all=1[a%d];", i, Math.round(times.get(i)[0] * 1000), i));
                mix.append("[a").append(i).append(']');
            }
            job.current = texts.size();
            File script = new File(dir, "filter.txt");
            Files.writeString(script.toPath(), filter.append(mix).append(String.format(Locale.ROOT,
                    "amix=inputs=%d:duration=longest:normalize=0,apad=whole_dur=%.3f[out]", texts.size(), end)));
            File output = new File(dir, "dub.m4a");
            command.addAll(List.of("-filter_complex_script", script.getPath(), "-map", "[out]",
                    "-t", String.format(Locale.ROOT, "%.3f", end), "-c:a", "aac", "-f", "mp4", output.getPath()));
            run(null, command.toArray(new String[0]));
            server.objects.put("tts_output/" + linkAudio, Files.readAllBytes(output.toPath()));
        } finally {
            delete(dir);
        }
    }

    /** A JSON list of sentences translated one per line by apertium, written as {"result":[{"sentence"}...]}. */
    void translate(String link, String languageIn, String languageOut) throws Exception {
        String pair = iso3(languageIn) + "-" + iso3(languageOut);
        if (!Arrays.asList(run(null, "apertium", "-l").trim().split("\\s+")).contains(pair)) {
            throw new IOException("Translation from " + languageIn + " to " + languageOut + " is not supported");
        }
        JsonNode sentences = BackendServer.JSON.readTree(input("translation_input/" + link));
        StringBuilder text = new StringBuilder();
        for (JsonNode sentence : sentences) {
            text.append(sentence.asText().replace('\n', ' ')).append('\n');
        }
        String[] lines = run(text.toString().getBytes(StandardCharsets.UTF_8), "apertium", "-u", pair).split("\n");
        if (lines.length < sentences.size()) {
            throw new IOException("apertium returned " + lines.length + " lines for " + sentences.size() + " sentences");
        }
        List<Map<String, String>> result = new ArrayList<>();
        for (int i = 0; i < sentences.size(); i++) {
            result.add(Map.of("sentence", lines[i].trim()));
        }
        server.objects.put("translation_output/" + link, BackendServer.JSON.writeValueAsBytes(Map.of("result", result)));
    }

    private byte[] input(String path) throws IOException {
        byte[] data = server.objects.get(path);
        if (data == null) {
            throw new IOException("Input object not found: " + path);
        }
        return data;
    }

    private static double seconds(Matcher m, int group) {
        return Integer.parseInt(m.group(group)) * 3600 + Integer.parseInt(m.group(group + 1)) * 60
                + Integer.parseInt(m.group(group + 2)) + Integer.parseInt(m.group(group + 3)) / 1000.0;
    }

    /** "en", "en-US" or "eng" to the three-letter code apertium names its pairs with; "" when unknown. */
    private static String iso3(String language) {
        try {
            return new Locale(language.split("[-_]")[0]).getISO3Language();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Runs a program; its output is returned, a non-zero exit throws with the end of its error output. */
    private static String run(byte[] stdin, String... command) throws IOException, InterruptedException {
        File out = File.createTempFile("run", ".out");
        File err = File.createTempFile("run", ".err");
        Process process = new ProcessBuilder(command).redirectOutput(out).redirectError(err).start();
        try {
            try (OutputStream in = process.getOutputStream()) {
                if (stdin != null) {
                    in.write(stdin);
                }
            }
            int code = process.waitFor();
            if (code != 0) {
                String error = Files.readString(err.toPath()).trim();
                throw new IOException(command[0] + " exited with " + code + ": "
                        + error.substring(Math.max(0, error.length() - 300)));
            }
            return Files.readString(out.toPath());
        } finally {
            process.destroyForcibly();
            out.delete();
            err.delete();
        }
    }

    private static void delete(File dir) throws IOException {
        try (var paths = Files.walk(dir.toPath())) {
            paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }
}
