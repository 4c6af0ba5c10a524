/*
 * Team member data: a member count kept as text and a list of members, each with a petName and a
 * faceImg string.
 */
package com.fenmerix.guoranhao.bean;

import java.util.List;

/**
 * 团队成员
 */
public class TeamMemberBean {

    private String size; //成员人数，直接显示
    private List<MembersBean> members;

    public String getSize() {
        return size;
    }

    public List<MembersBean> getMembers() {
        return members;
    }

    public static class MembersBean {

        private String petName;
        private String faceImg;

        public String getPetName() {
            return petName;
        }

        public String getFaceImg() {
            return faceImg;
        }
    }
}
