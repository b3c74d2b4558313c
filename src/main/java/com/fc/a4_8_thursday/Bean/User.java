/*
 * Plain value holder for one user's account details, built either empty and filled through setters
 * or all at once through the six-argument constructor.
 */
package com.fc.a4_8_thursday.Bean;

import java.io.Serializable;

/**
 * 用户实体类
 */
public class User implements Serializable {

    /**
     * Boxed types such as Long and Integer let every field be null, which is what the no-argument
     * constructor leaves them as until a setter runs.
     */
    private Long userId;

    private String userName;

    private String userPassword;

    private Integer userGroupId;

    private String userPhone;

    private Integer userApplyCompany;

    public User() {
        super();
    }

    /**
     * Copies the arguments straight into the fields with no checks, so null or empty values pass
     * through unchanged.
     */
    public User(Long userId, String userName, String userPassword, Integer userGroupId, String userPhone, Integer userApplyCompany) {
        this.userId = userId;
        this.userName = userName;
        this.userPassword = userPassword;
        this.userGroupId = userGroupId;
        this.userPhone = userPhone;
        this.userApplyCompany = userApplyCompany;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public Integer getUserGroupId() {
        return userGroupId;
    }

    public void setUserGroupId(Integer userGroupId) {
        this.userGroupId = userGroupId;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public Integer getUserApplyCompany() {
        return userApplyCompany;
    }

    public void setUserApplyCompany(Integer userApplyCompany) {
        this.userApplyCompany = userApplyCompany;
    }

}
