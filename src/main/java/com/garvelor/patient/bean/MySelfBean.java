/*
 * Carries the signed-in user's profile as nineteen string fields, each with a getter and setter
 * that store and return the value untouched. The class holds no logic, so any conversion,
 * formatting or defaulting is left to whoever reads it.
 */
package com.garvelor.patient.bean;

/**
 * The logged-in user's own profile, as read back from the server.
 */
public class MySelfBean {

    /**
     * Every field starts as null and stays null until its setter is called, since the class has no
     * constructor logic or default values.
     */
    private String id;
    private String username;
    private String nickname;
    private String fullname;
    /**
     * gender is free text here, and no set of allowed values is checked.
     */
    private String gender;
    /**
     * age and birthDate are separate fields, and setting one does not recompute the other, so the
     * two can disagree.
     */
    private String age;
    private String birthDate;
    private String city;
    private String address;
    private String phone;
    private String email;
    private String headPortrait;
    /**
     * accountBalance and credit are text, so arithmetic needs a parse first, e.g. new
     * BigDecimal(getAccountBalance()). A null or non-numeric value makes that parse throw.
     */
    private String accountBalance;
    private String credit;
    private String loginType;
    private String secretPassword;
    private String isdel;
    /**
     * createTime and updateTime are kept as received strings, with no date parsing here, so
     * comparing them as dates needs a parser that matches the server's format.
     */
    private String createTime;
    private String updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public String getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(String accountBalance) {
        this.accountBalance = accountBalance;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getSecretPassword() {
        return secretPassword;
    }

    public void setSecretPassword(String secretPassword) {
        this.secretPassword = secretPassword;
    }

    public String getIsdel() {
        return isdel;
    }

    public void setIsdel(String isdel) {
        this.isdel = isdel;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
