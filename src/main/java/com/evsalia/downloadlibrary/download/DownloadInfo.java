/*
 * Describes one download with values fixed once through Builder, plus a state and a progress
 * fraction that DownloadManager changes on its worker thread while observers read them elsewhere.
 * Those two fields are volatile, so a change is seen by other threads.
 */
package com.evsalia.downloadlibrary.download;

/**
 * One download: where it comes from, the file name it is saved under, its state
 * (DownloadManager.STATE_*) and its progress as a fraction from 0 to 1.
 */
public class DownloadInfo {
    private final String downloadUrl;
    private final String packageName;
    private final String name;
    /**
     * The key DownloadManager stores this download under. It is package-private so the manager
     * reads it directly.
     */
    final String uniqueKey;
    volatile int currentState = DownloadManager.STATE_NONE;
    volatile float progress;

    private DownloadInfo(Builder builder) {
        downloadUrl = builder.downloadUrl;
        packageName = builder.packageName;
        name = builder.name;
        // Falls back to the package name when no key was set, so by default the package name is
        // the map key.
        uniqueKey = builder.uniqueKey != null ? builder.uniqueKey : builder.packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public int getCurrentState() {
        return currentState;
    }

    public float getProgress() {
        return progress;
    }

    public static class Builder {
        private String downloadUrl;
        private String packageName;
        private String name;
        private String uniqueKey;

        public Builder setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUniqueKey(String uniqueKey) {
            this.uniqueKey = uniqueKey;
            return this;
        }

        public DownloadInfo build() {
            return new DownloadInfo(this);
        }
    }
}
