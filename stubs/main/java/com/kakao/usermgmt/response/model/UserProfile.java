/*
 * Stand-in for the Kakao SDK (com.kakao.usermgmt.response.model), which no Maven registry serves.
 */
package com.kakao.usermgmt.response.model;

public class UserProfile {
    private final long mId;
    private final String mEmail;
    private final String mNickname;
    private final String mProfileImagePath;

    public UserProfile(long id, String email, String nickname, String profileImagePath) {
        mId = id;
        mEmail = email;
        mNickname = nickname;
        mProfileImagePath = profileImagePath;
    }

    public long getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getNickname() {
        return mNickname;
    }

    public String getProfileImagePath() {
        return mProfileImagePath;
    }

    @Override
    public String toString() {
        return "UserProfile{id=" + mId + ", nickname='" + mNickname + "'}";
    }
}
