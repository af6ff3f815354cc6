package com.lanvadex.msdk.api.downloader;

import android.os.Environment;

import java.io.File;

/**
 * Where downloaded game packages go: the public Download folder's "games" folder, where the web
 * page's MD5 check looks for them.
 */
public class DownloadPathManager {
    /**
     * This only builds the path; the folder is not created here.
     */
    public File getDownloadDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "games");
    }
}
