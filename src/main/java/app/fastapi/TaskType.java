/*
 * Lists the task families by their server path prefix and builds each endpoint path from that
 * prefix. Task ids are appended as is, so they must already be safe to use in a path.
 */
package app.fastapi;

public enum TaskType {
    PREMIUM_ASR("/premium_asr_tasks"),
    CELERY_ASR("/cpu_asr_tasks"),
    TRANSLATE("/translate_tasks"),
    PREMIUM_TTS("/premium_tts_tasks");

    private final String path;

    TaskType(String path) {
        this.path = path;
    }

    public String getAddPath() {
        return path + "/add";
    }

    public String getAddV3Path() {
        return path + "/v3/add";
    }

    public String getStatusPath(String taskId) {
        return path + "/status/" + taskId;
    }

    public String getCancelPath(String taskId) {
        return path + "/cancelled/" + taskId;
    }

    public String getFinishedPath(String taskId) {
        return path + "/finished/" + taskId;
    }
}
