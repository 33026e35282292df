/*
 * Activity class started by the SDK's screens; it declares nothing and takes all behaviour from
 * AppConstants.
 */
package cn.m4399.operate.component;

import v.AppConstants;

public class OperateActivity extends AppConstants {
}
