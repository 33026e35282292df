package cn.m4399.operate.cloud.archive;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.m4399.operate.provider.OperateCode;

@Keep
public interface ApiCloudArchive$OnFailureListener extends OperateCode {

    void onFailure(int code, @NonNull String msg);
}
