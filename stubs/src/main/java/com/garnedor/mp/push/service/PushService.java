// Stand-in for the message platform's push client (the platform can't be had here). It delivers
// into the folder named by the system property mp.push.dir: one subfolder per recipient id, "all"
// for an empty recipient list.
package com.garnedor.mp.push.service;

import com.garnedor.mp.im.model.FileMsgBean;
import com.garnedor.mp.im.model.TextMsgBean;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;

public class PushService {

    public TextMsgBean buildTextMsgBean(String text) {
        return new TextMsgBean(text);
    }

    public FileMsgBean buildFileMsgBean(File file) {
        return new FileMsgBean(file);
    }

    /** Writes the text to a new .txt file in each recipient's folder. */
    public boolean postMessage(TextMsgBean bean, List<String> userIds) {
        return deliver(userIds, dir -> Files.write(Files.createTempFile(dir, "message-", ".txt"),
                bean.getText().getBytes(StandardCharsets.UTF_8)));
    }

    /** Copies the file, under its own name, into each recipient's folder. */
    public boolean postMessage(FileMsgBean bean, List<String> userIds) {
        return deliver(userIds, dir -> Files.copy(bean.getFile().toPath(),
                dir.resolve(bean.getFile().getName()), StandardCopyOption.REPLACE_EXISTING));
    }

    private interface Delivery {
        void into(Path dir) throws IOException;
    }

    /** False when mp.push.dir is unset or a write fails. */
    private static boolean deliver(List<String> userIds, Delivery delivery) {
        String root = System.getProperty("mp.push.dir");
        if (root == null) {
            return false;
        }
        try {
            for (String id : userIds.isEmpty() ? Collections.singletonList("all") : userIds) {
                delivery.into(Files.createDirectories(Paths.get(root, id)));
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
