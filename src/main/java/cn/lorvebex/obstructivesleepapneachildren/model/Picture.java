/*
 * Holds one photo as a file path and a free-text remark. It is Serializable, so a picture can be
 * written out with Java serialization along with whatever holds it.
 */
package cn.lorvebex.obstructivesleepapneachildren.model;

import java.io.Serializable;

/**
 * 照片: 路径和备注, 路径为空表示空位
 */
public class Picture implements Serializable {
    private String path;
    private String remark;

    public Picture() {
    }

    /**
     * Sets only the path; the remark stays null until setRemark is called.
     */
    public Picture(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
