/*
 * Describes one management centre in a selection list. It holds the centre ID and name, a
 * choiceFlag that is 1 when the centre is selected and 0 when it is not, and the service resources
 * under that centre. The accessors do no checking.
 */
package com.velnotro.parking.httplib.entity;

import java.util.List;

/**
 * 管理中心选择服务
 */
public class CenterInfoEntity {

    //是否选中，1：选中，0：未选中，
    private int choiceFlag;

    //管理中心ID
    private String operationCenterId;

    //管理中心名称
    private String operationName;

    //乘车服务
    private List<UserResourceEntity> resourceList;

    /**
     * The flag is a plain int, so values other than 0 and 1 are stored as given.
     */
    public int getChoiceFlag() {
        return choiceFlag;
    }

    public void setChoiceFlag(int choiceFlag) {
        this.choiceFlag = choiceFlag;
    }

    public String getOperationCenterId() {
        return operationCenterId;
    }

    public void setOperationCenterId(String operationCenterId) {
        this.operationCenterId = operationCenterId;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    /**
     * Returns the stored list itself, which is null until a list is set.
     */
    public List<UserResourceEntity> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<UserResourceEntity> resourceList) {
        this.resourceList = resourceList;
    }
}
