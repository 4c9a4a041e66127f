package com.ansca.corona;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.naef.jnlua.LuaState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs a Lua script as the app's main script in the host's CoronaActivity, under Robolectric: the
 * way the start runs the example, shared with the tests. Lua's print and android.util.Log lines go
 * to stdout and are kept for output().
 */
public final class LuaApp {
    private static final PrintStream STDOUT = System.out;

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final ActivityController<CoronaActivity> controller;
    public final CoronaActivity activity;

    private LuaApp(String mainScript) {
        PrintStream both = new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                STDOUT.write(b);
                output.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                STDOUT.write(b, off, len);
                output.write(b, off, len);
            }
        }, true);
        System.setOut(both);
        ShadowLog.stream = both;
        Intent intent = new Intent().putExtra(CoronaActivity.EXTRA_MAIN_SCRIPT, mainScript);
        controller = Robolectric.buildActivity(CoronaActivity.class, intent).setup();
        activity = controller.get();
        settle();
    }

    /** Starts the app on the script at path, and delivers all the work that follows. */
    public static LuaApp start(String path) {
        return new LuaApp(path);
    }

    /** Starts the app on a main script with this source. */
    public static LuaApp run(String source) throws IOException {
        File file = File.createTempFile("main", ".lua");
        file.deleteOnExit();
        Files.write(file.toPath(), source.getBytes(UTF_8));
        return start(file.getPath());
    }

    /** Runs a chunk of Lua later, as a task dispatched to the runtime, then delivers what follows. */
    public void lua(String chunk) {
        new CoronaRuntimeTaskDispatcher(activity.runtime).send(runtime -> {
            LuaState L = runtime.getLuaState();
            L.load(new ByteArrayInputStream(chunk.getBytes(UTF_8)), "=chunk");
            L.call(0, 0);
        });
        settle();
    }

    public void pause() {
        controller.pause();
        settle();
    }

    public void resume() {
        controller.resume();
        settle();
    }

    /** Ends the app as Android does: pause, stop, destroy. */
    public void destroy() {
        controller.pause().stop().destroy();
        settle();
    }

    public String output() {
        return output.toString(UTF_8);
    }

    /** Each text appears in the output, after the one before it. */
    public void expect(String... texts) {
        String out = output();
        int from = 0;
        for (String text : texts) {
            int at = out.indexOf(text, from);
            assertTrue("\"" + text + "\" missing, or out of order, in:\n" + out, at >= 0);
            from = at + text.length();
        }
    }

    public void expectNo(String... texts) {
        for (String text : texts) {
            assertFalse("\"" + text + "\" unexpected in:\n" + output(), output().contains(text));
        }
    }

    /**
     * Delivers the work posted to the UI thread, and the frames that run dispatched tasks, until
     * none has come for a while (a plugin's own thread may post some still).
     */
    public void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int quiet = 0; quiet < 10; ) {
            if (looper.isIdle()) {
                quiet++;
                sleep(10);
            } else {
                quiet = 0;
                looper.idle();
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
