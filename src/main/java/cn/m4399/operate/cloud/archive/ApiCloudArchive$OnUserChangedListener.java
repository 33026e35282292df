package cn.m4399.operate.cloud.archive;

import androidx.annotation.Keep;

@Keep
public interface ApiCloudArchive$OnUserChangedListener {

    void onUserChanged();
}
