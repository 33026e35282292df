/*
 * Fetches the user's authentication steps from the server, then runs them one at a time, with each
 * step's callback deciding whether the next one starts. A failed fetch reports the server's code
 * and message; a step that AuthStep.createStep returns null for is skipped.
 */
package cn.m4399.operate.main.authenticate;

import android.app.Activity;

import c.AuthCallback;

import net.ApiCall;
import net.ApiRequest;
import net.RequestExecutor;

import java.util.List;

import util.ResUtils;

/**
 * Authenticates the current user: asks the server for the flow's steps and runs them one after
 * another; the first step that does not pass, or the flow's pass (50), is the result.
 */
public class AuthenticateAction {
    public static final String FLOW_URL = "https://m.4399api.com/openapi/auth-flow.html";
    public static final int PASSED = 50;

    public void authenticate(Activity activity, AuthCallback callback) {
        ApiRequest request = ApiRequest.forUser(FLOW_URL);
        request.prepare();
        RequestExecutor.INSTANCE.execute(new ApiCall.Builder<>(request, AuthFlow.class, result -> {
            if (result.success) {
                run(activity, result.data.steps, 0, callback);
            } else {
                callback.onResult(result.code, result.message);
            }
        }));
    }

    /**
     * Recurses on index: for [phone, idcard], step 0 runs, step 1 runs once phone passes, then
     * index 2 equals size and PASSED is reported; an empty list passes at once.
     */
    private static void run(Activity activity, List<AuthFlow.StepInfo> steps, int index, AuthCallback callback) {
        if (index == steps.size()) {
            callback.onResult(PASSED, ResUtils.getString(ResUtils.getResId("m4399_ope_auth_logic_passed")));
            return;
        }
        AuthFlow.StepInfo info = steps.get(index);
        AuthStep.Step step = AuthStep.createStep(info);
        if (step == null) {
            run(activity, steps, index + 1, callback);
            return;
        }
        // Any code other than PASSED ends the flow here, so later steps never start.
        step.start(activity, info.url, (code, message) -> {
            if (code == PASSED) {
                run(activity, steps, index + 1, callback);
            } else {
                callback.onResult(code, message);
            }
        });
    }
}
