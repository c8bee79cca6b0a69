package com.elvator.thirdapp.plugin;

/** Stands in for the host app's plugin API: a task that a plugin runs on the screen. */
public interface ShortcutTask {
    void execute(ISupport iSupport);

    boolean isProccessing();
}
