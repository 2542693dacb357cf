/*
 * Adds the user's nickname, sex, birthday and avatar to the code and message. These are the same
 * fields that code 20 changes, one at a time and by name.
 */
package com.example.administrator.learningdrops.entity.response;

/** Answer of the user info (code 19). */
public class RpGetUserInfoEntity extends BaseEntity {
    private String nickName;
    /** 0 female, 1 male. */
    private int sex;
    /** "yyyy-MM-dd", or empty. */
    private String birthday;
    /** Full image URL, or empty. */
    private String avatar;

    public String getNickName() {
        return nickName;
    }

    public int getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAvatar() {
        return avatar;
    }
}
