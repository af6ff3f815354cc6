/*
 * Plain bean serialized for the web page by toJson, which toString also returns; currentState has
 * only a setter, so it is read back only through that JSON.
 */
package com.lanvadex.msdk.api.downloader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game package the web page asked to download, with the progress (percent) and state
 * (DownloadManager states, or the page's MD5 check states) that the page polls.
 */
public class ApkInfo {
    private String packageName;
    private String fileName;
    private String downloadUrl;
    /**
     * progress and currentState start at 0 until set.
     */
    private int progress;
    private int currentState;

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public void setCurrentState(int currentState) { this.currentState = currentState; }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a field not yet set is left out
            // of the JSON rather than sent as null.
            json.put("packageName", packageName);
            json.put("fileName", fileName);
            json.put("downloadUrl", downloadUrl);
            json.put("progress", progress);
            json.put("currentState", currentState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
