package cn.m4399.operate.cloud.archive;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public interface ApiCloudArchive$OnSuccessHaveDataListener<T> {

    void onSuccess(@NonNull T data);
}
