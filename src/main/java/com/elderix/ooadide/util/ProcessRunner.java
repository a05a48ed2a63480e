/*
 * Starts the executable from PvxUtil.getDefaultPvxPath as a child process that runs a program in a
 * working directory, returning the started Process or null.
 */
package com.elderix.ooadide.util;

import com.elderix.ooadide.ConsoleDisplayManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.Path;

public class ProcessRunner {
    
    public static Process createProcess(String helperDir, String program) {
        return createProcess(helperDir,program,null);
    }

    public static Process createProcess(String workingDir, String program, String[] args) {
        String pvxExe = PvxUtil.getDefaultPvxPath();

        ArrayList<String> command = new ArrayList<String>();
        command.add(pvxExe);
        command.add(program);
        int lenArgs;
        // For example, program x.prg with args a and b gives [exe, x.prg, -arg, a, b]; -arg is
        // left out when args is null or empty.
        if (args != null && (lenArgs = args.length) > 0) {
            command.add("-arg");
            for (int x = 0; x < lenArgs; x++) {
                command.add(args[x]);
            }
        }
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.environment();
        File myWorkDir = new File( new Path(workingDir).toOSString() );
        ConsoleDisplayManager console = ConsoleDisplayManager.getDefault();

        // A missing working directory or a start failure yields null, so callers must check it.
        if (myWorkDir.exists()) {
            console.println("Running: " + program, 1);
            builder.directory(myWorkDir);
            try {
                return builder.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


}
