/*
 * Holds one user's profile as a mutable bean: id, name parts, passwords, gender and email. reset
 * copies every field from another instance, isEverLogin checks whether credentials exist, and
 * getChineseName joins the two name parts. PreferencesHelper persists every field except email.
 */
package com.cymevo.muds.data.model;

import android.text.TextUtils;

public final class MudUser {

  private String mUserId;
  private String mChineseFirstName;
  private String mChineseSecondName;
  private String mManagePwd;
  private String mPwd;
  private String mGender;
  private String mEmail;

  public void reset(final MudUser mudUser) {
    // Copies all seven fields, email included; the fields are Strings, which are immutable, so the
    // two users share no mutable state.
    mUserId = mudUser.getUserId();
    mChineseFirstName = mudUser.getChineseFirstName();
    mChineseSecondName = mudUser.getChineseSecondName();
    mManagePwd = mudUser.getManagePwd();
    mPwd = mudUser.getPwd();
    mGender = mudUser.getGender();
    mEmail = mudUser.getEmail();
  }

  public boolean isEverLogin() {
    // True only when both the id and the password are non-null and non-empty; e.g. id "a" with
    // password "" gives false.
    return !TextUtils.isEmpty(mUserId) && !TextUtils.isEmpty(mPwd);
  }

  public String getChineseName() {
    // Plain concatenation, so a null part becomes the text "null": a null first name with "B"
    // gives "nullB". PreferencesHelper.getMudUser supplies "" rather than null for both parts.
    return mChineseFirstName + mChineseSecondName;
  }

  public String getChineseFirstName() {
    return mChineseFirstName;
  }

  public void setChineseFirstName(String chineseFirstName) {
    mChineseFirstName = chineseFirstName;
  }

  public String getChineseSecondName() {
    return mChineseSecondName;
  }

  public void setChineseSecondName(String chineseSecondName) {
    mChineseSecondName = chineseSecondName;
  }

  public String getGender() {
    return mGender;
  }

  public void setGender(String gender) {
    mGender = gender;
  }

  public String getManagePwd() {
    return mManagePwd;
  }

  public void setManagePwd(String managePwd) {
    mManagePwd = managePwd;
  }

  public String getPwd() {
    return mPwd;
  }

  public void setPwd(String pwd) {
    mPwd = pwd;
  }

  public String getUserId() {
    return mUserId;
  }

  public void setUserId(String userId) {
    mUserId = userId;
  }

  public String getEmail() {
    return mEmail;
  }

  public void setEmail(String email) {
    mEmail = email;
  }
}
