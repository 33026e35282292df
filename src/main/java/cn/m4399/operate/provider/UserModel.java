/*
 * Holds the signed-in user's data. parse fills it from an API JSON object, clear resets it,
 * persist stores it through UserStore, and toUser exposes a reduced User. isSuccess accepts API
 * codes 200 and 100. change updates only the four real-name fields, in memory. Other components
 * read and write fields directly, for example validateState and phoneBound on the SDK user.
 */
package cn.m4399.operate.provider;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import c.User;
import c.UserStore;

import java.io.Serializable;

import org.json.JSONObject;

import config.ConfigHolder;

import z.ApiModel;

/** 用户数据。 */
@Keep
public class UserModel implements Serializable, ApiModel {
  /** 序列化的唯一识别号。 */
  public static final long serialVersionUID = 8_6_2_7_2_8_5_7_5_2_1_3_2_2_0_8_4_3_6L;

  public static final String KEY_LOGIN_TYPE = "key_login_type";
  /** 用户是否被登录的状态。 */
  public String state = "";
  /** 状态码。 */
  public String code = "";
  /** 用户名称。 */
  public String name = "";

  /**
   * parse falls back to the username when "nick" is missing or JSON null.
   */
  public String nick = "";
  /** 用户的唯一ID。 */
  public String uid = "";
  /**
   * Filled from the "bindedphone" key.
   */
  public String phone = "";
  /**
   * Defaults to "0"; parse and clear reset it to "0", and only setServer changes it.
   */
  public String server = "0";
  /** 用户头像url。 */
  public String avatar = "";
  /** 用户登录的 token。 */
  public String accessToken = "";
  /// 账号类型。
  public String accountType = "";
  /// 问候语。
  public String greeting = "";
  /// 手机绑定状态。
  public int phoneBound;
  // 是否完成了实名认证。
  public boolean idCheckedReal;
  // 身份证实名状态
  public int idCardState;
  // VIP QQ
  public String vipQq = "";
  // VIP QQ 名称。
  public String vipQqName = "";
  // 是否可以编辑实名认证信息
  public boolean idCardEditable;

  /**
   * IdCardStep treats 1 as passed, 0 and 2 as rejected, and other values as auditing.
   */
  public int validateState;
  // VIP等级
  public String level;
  // VIP详细信息
  public String vipInfo = "";

  public boolean idChecked;

  /**
   * Resets the listed fields and then persists, so the stored copy is cleared too. phoneBound,
   * idCheckedReal and idCardState keep their old values. Returns this so calls can be chained.
   */
  public UserModel clear() {
    state = "";
    code = "";
    name = "";
    nick = "";
    uid = "";
    phone = "";
    server = "0";
    avatar = "";
    greeting = "";
    accessToken = "";
    accountType = "";
    idCardEditable = false;
    validateState = 0;
    vipQq = "";
    vipQqName = "";
    level = "";
    vipInfo = "";
    idChecked = false;

    persist();
    return this;
  }

  /**
   * 刷新用户的实名认证信息。
   *
   * @param idCardState 实名认证的验证状态。
   * @param idCheckedReal 是否完成了实名认证。
   * @param idCardEditable 是否允许编辑实名信息。
   * @param validateState 实名校验状态。
   */
  public void change(
      int idCardState, boolean idCheckedReal, boolean idCardEditable, int validateState) {
    // Does not call persist, so the stored copy keeps the old values until persist is called.
    this.idCardState = idCardState;
    this.idCheckedReal = idCheckedReal;
    this.idCardEditable = idCardEditable;
    this.validateState = validateState;
  }

  @Override
  public boolean isSuccess(int code, JSONObject data) {
    return code == 200 || code == 100;
  }

  /**
   * 用户模型是否有效。
   *
   * @return 是否有效。
   */
  public boolean isValid() {
    // Needs both uid and state to be non-empty; a model just returned by clear is invalid.
    return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(state);
  }

  /**
   * 解析用户信息数据。
   *
   * @param json 接口返回的用户信息。
   */
  @Override
  public void parse(JSONObject json) {
    // state and code keep their current values when the key is absent. The other fields fall back
    // to defaults such as "" or 0.
    state = json.optString("state", state);
    code = json.optString("code", code);
    nick = json.isNull("nick") ? json.optString("username", "") : json.optString("nick", "");
    uid = json.optString("uid");
    phone = json.optString("bindedphone", "");
    name = json.optString("username", "");
    avatar = json.optString("avatar_middle", "");
    greeting = json.optString("hello", "");
    accessToken = json.optString("access_token", "");
    accountType = json.optString("account_type");
    // -1 when the key is absent, which differs from the 0 default of an unset int.
    phoneBound = json.optInt("phone_bound", -1);

    idChecked = json.optBoolean("id_checked", false);
    idCheckedReal = json.optBoolean("id_checked_real", false);
    // optInt yields 0 when the key is missing or not numeric.
    idCardState = json.optInt("idcard_state");
    idCardEditable = json.optBoolean("idcard_editable");

    validateState = json.optInt("validateState");

    vipQq = json.optString("vip_qq", "");
    vipQqName = json.optString("vip_qq_name", "");

    server = "0";
    JSONObject vipObject = json.optJSONObject("vip_info");
    // level is read from the nested object, while vipInfo stores the same value as its raw JSON
    // text.
    level = vipObject == null ? "" : vipObject.optString("level");
    vipInfo = json.optString("vip_info", "");
  }

  /** 持久化用户信息。 */
  public void persist() {
    UserStore.save(this);
  }

  /**
   * Generate the user can be exposure on Client.
   *
   * @return The normal user, include state, uid, name, phone .
   */
  public User toUser() {
    // When ID-card support is off in config, the exposed idCardState becomes -1 whatever the
    // stored state is.
    boolean supportID = ConfigHolder.getInstance().config.idCardEnabled;
    return new User(
        uid, name, nick, state, phone, idCheckedReal, supportID ? idCardState : -1, idCardEditable);
  }

  public void setServer(String server) {
    this.server = server;
  }

  @NonNull
  @Override
  public String toString() {
    // idChecked and vipInfo are not included in this text.
    final StringBuilder sb = new StringBuilder("UserModel{");
    sb.append("state='").append(state).append('\'');
    sb.append(", code='").append(code).append('\'');
    sb.append(", name='").append(name).append('\'');
    sb.append(", nick='").append(nick).append('\'');
    sb.append(", uid='").append(uid).append('\'');
    sb.append(", phone='").append(phone).append('\'');
    sb.append(", server='").append(server).append('\'');
    sb.append(", avatar='").append(avatar).append('\'');
    sb.append(", accessToken='").append(accessToken).append('\'');
    sb.append(", accountType='").append(accountType).append('\'');
    sb.append(", greeting='").append(greeting).append('\'');
    sb.append(", phoneBound=").append(phoneBound);
    sb.append(", idCheckedReal=").append(idCheckedReal);
    sb.append(", idCardState=").append(idCardState);
    sb.append(", vipQq='").append(vipQq).append('\'');
    sb.append(", vipQqName='").append(vipQqName).append('\'');
    sb.append(", idCardEditable=").append(idCardEditable);
    sb.append(", validateState=").append(validateState);
    sb.append(", level=").append(level);
    sb.append('}');
    return sb.toString();
  }
}
