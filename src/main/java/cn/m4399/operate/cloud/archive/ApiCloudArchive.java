/*
 * Groups the listener interfaces that the cloud-archive calls report to; @Keep keeps their names
 * when the code is shrunk.
 */
package cn.m4399.operate.cloud.archive;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.m4399.operate.provider.OperateCode;

public final class ApiCloudArchive {

    /**
     * Extends OperateCode, so implementations inherit any result constants it declares and can
     * compare the code with them.
     */
    @Keep
    public interface OnFailureListener extends OperateCode {

        void onFailure(int code, @NonNull String msg);
    }

    @Keep
    public interface OnSuccessHaveDataListener<T> {

        void onSuccess(@NonNull T data);
    }

    @Keep
    public interface OnSuccessNoDataListener {

        void onSuccess();
    }

    @Keep
    public interface OnUserChangedListener {

        void onUserChanged();
    }
}
