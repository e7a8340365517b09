// Stand-in for the root-shell library (used under several names in the code; this is the one replacement).
// It looks for an su binary where Android ROMs and root tools install it and runs commands through it;
// where there is none (as on a build machine), root is not available and nothing is run.
package com.rootshell.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class RootShell {
    private static final String[] SU_DIRS = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/",
            "/su/bin/", "/vendor/bin/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"};

    private static String findSu() {
        for (String dir : SU_DIRS) {
            File su = new File(dir, "su");
            if (su.exists()) {
                return su.getPath();
            }
        }
        return null;
    }

    public static boolean isRootAvailable() {
        return findSu() != null;
    }

    /**
     * Asks su to run "id"; true when it ran as uid 0 (the user granted root to the app).
     */
    public static boolean isAccessGiven() {
        try {
            return runCommand("id", 20000).contains("uid=0");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs cmd (one or more lines) through "su -c" and returns its output; the process is killed
     * when it is still running after timeout milliseconds.
     */
    public static String runCommand(String cmd, int timeout) throws IOException, InterruptedException {
        String su = findSu();
        if (su == null) {
            throw new IOException("su not found");
        }
        final Process process = new ProcessBuilder(su, "-c", cmd).redirectErrorStream(true).start();
        final StringBuilder out = new StringBuilder();
        Thread reader = new Thread() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        synchronized (out) {
                            out.append(line).append('\n');
                        }
                    }
                    in.close();
                } catch (IOException e) {
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        reader.join(timeout);
        if (reader.isAlive()) {
            process.destroy();
        }
        synchronized (out) {
            return out.toString();
        }
    }
}
