/*
 * Groups one firmware upgrade result: an upgrade status code, the upgrade task, the upgrade
 * package and the product's firmware type. The accessor names differ from the field names.
 * getFirmwareUpdatePackage and getFirmwareUpdateTask read the fields upgradePackage and
 * upgradeTask. Every field may be null until it is set.
 */
package com.velnotro.parking.httplib.entity;

public class FirmwareUpdateVersion {

    //升级任务状态
    private Integer upgradeStatus;

    //升级任务
    private FirmwareUpdateTask upgradeTask;

    //升级包
    private FirmwareUpdatePackage upgradePackage;

    //硬件的升级方式
    private ProductFirmwareType productFirmwareType;

    public Integer getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(Integer upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    /**
     * Returns the upgradePackage field under the longer accessor name, and the setter writes the
     * same field.
     */
    public FirmwareUpdatePackage getFirmwareUpdatePackage() {
        return upgradePackage;
    }

    public void setFirmwareUpdatePackage(FirmwareUpdatePackage upgradeInfo) {
        this.upgradePackage = upgradeInfo;
    }

    public FirmwareUpdateTask getFirmwareUpdateTask() {
        return upgradeTask;
    }

    public void setFirmwareUpdateTask(FirmwareUpdateTask updateTask) {
        this.upgradeTask = updateTask;
    }

    public ProductFirmwareType getProductFirmwareType() {
        return productFirmwareType;
    }

    public void setProductFirmwareType(ProductFirmwareType productFirmwareType) {
        this.productFirmwareType = productFirmwareType;
    }
}
