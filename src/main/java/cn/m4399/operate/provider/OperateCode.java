package cn.m4399.operate.provider;

/** Result codes that the SDK's callbacks carry. */
public interface OperateCode {
}
