/*
 * Applies the configured screen orientation when the activity is created. It also runs a one-time
 * step from whichever of finish or onDestroy comes first, guarded by finishHandled.
 */
package cn.m4399.operate.recharge;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.Nullable;

import config.ConfigHolder;

import java.util.Objects;

import q.Holder;
import v.AppConstants;

public class RechargeActivity extends AppConstants {
  /**
   * Set by the first of finish or onDestroy, so the later one skips the step.
   */
  public boolean finishHandled = false;

  @Override
  public void finish() {
    super.finish();
    if (!finishHandled) {
      Objects.requireNonNull(Holder.instance);
      finishHandled = true;
    }
  }

  @SuppressLint("WrongConstant")
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Orientation is read from ConfigHolder and applied right after super.onCreate.
    setRequestedOrientation(ConfigHolder.get().config.getOrientation());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (!finishHandled) {
      Objects.requireNonNull(Holder.instance);
      finishHandled = true;
    }
  }
}
