/*
 * Runs each ApiCall on a cached thread pool and posts its Result to a handler on the main looper,
 * so callbacks run on the UI thread, failed calls included.
 */
package net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.Result;
import z.ApiModel;

/** Runs the SDK's calls off the UI thread and answers each on it. */
public final class RequestExecutor {
    public static final RequestExecutor INSTANCE = new RequestExecutor();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    public <T extends ApiModel> void execute(ApiCall.Builder<T> call) {
        executor.execute(() -> {
            Result<T> result = call.call();
            main.post(() -> call.callback.onResult(result));
        });
    }
}
