package com.velnotro.parking.httplib.entity;

/**
 * 用户拥有的菜单/权限资源，id 对应 ResourceEnum 的值
 */
public class UserResourceEntity {
    private String id;

    public String getId() {
        return id;
    }
}
