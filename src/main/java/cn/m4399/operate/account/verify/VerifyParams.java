package cn.m4399.operate.account.verify;

import java.util.HashMap;

/** The parameters a passed verification hands on to the login request. */
public class VerifyParams extends HashMap<String, String> {
}
