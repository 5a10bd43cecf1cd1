/*
 * Holds the parsed user-info response: the user's own fields, a list of centers, and a tree list
 * of operation centers.
 */
package com.velnotro.parking.httplib.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * /appUser/getInfo 的结果：用户信息、运营中心及其资源
 */
public class UserInfoEntity {
    /**
     * Defaults to an empty object, so getUserInfo is non-null unless a deserializer explicitly
     * writes null.
     */
    private UserInfo userInfo = new UserInfo();
    private List<CenterInfoEntity> centerInfoList = new ArrayList<>();
    /**
     * Has no default, so unlike the other two fields, it can be null.
     */
    private List<OperationsCenterNode> operationCenterTreeVoList;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public List<CenterInfoEntity> getCenterInfoList() {
        return centerInfoList;
    }

    public List<OperationsCenterNode> getOperationCenterTreeVoList() {
        return operationCenterTreeVoList;
    }

    /**
     * Read-only user fields with no setters, filled reflectively.
     */
    public static class UserInfo {
        private String userId;
        private String username;
        private String mobile;

        public String getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
