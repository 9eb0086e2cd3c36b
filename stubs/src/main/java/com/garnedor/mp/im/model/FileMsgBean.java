// Stand-in for the message platform client's file message (the platform can't be had here).
package com.garnedor.mp.im.model;

import java.io.File;

/**
 * A file message for PushService.
 */
public class FileMsgBean {
    private final File file;

    public FileMsgBean(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
